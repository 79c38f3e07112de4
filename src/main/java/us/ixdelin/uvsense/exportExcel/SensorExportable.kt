/*
 * Writes one Sensor as a spreadsheet row on the Sensors sheet, with the header row from the
 * ExcelExportable default built from columnHeaders. Each cell index in addRow matches that
 * header's position.
 */
package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import us.ixdelin.uvsense.models.Sensor

class SensorExportable(private val sensor: Sensor = Sensor()) : ExcelExportable {

    override val sheetName: String = "Sensors"

    override val columnHeaders: List<String> = listOf("_ID", "tagId", "name", "location", "lastScanDate", "baselineAdc", "firstPairingDate", "veryFirstAdc0", "initialReadingCache", "initialReadingCacheTimeInMillis")

    override fun addHeaderRow(sheet: Sheet, workbook: XSSFWorkbook) {
        super.addHeaderRow(sheet, workbook)
    }

    override fun addRow(workbook: XSSFWorkbook, sheet: Sheet, rowNumber: Int) {
        val row = sheet.createRow(rowNumber)
        row.createCell(0).setCellValue(sensor.id)
        row.createCell(1).setCellValue(sensor.tagId)
        row.createCell(2).setCellValue(sensor.name)
        row.createCell(3).setCellValue(sensor.location)
        row.createCell(4).setCellValue(sensor.lastScanDate)
        // baselineAdc is stored as its text form, not as a number.
        row.createCell(5).setCellValue(sensor.baselineAdc.toString())
        row.createCell(6).setCellValue(sensor.firstPairingDate)
        // Numeric values are converted to Double for the numeric setCellValue overload. A null
        // cache time becomes 0.0, and a null cached reading becomes an empty string.
        row.createCell(7).setCellValue(sensor.veryFirstAdc0.toDouble())
        row.createCell(8).setCellValue(sensor.initialReadingCache?._ID ?: "")
        row.createCell(9).setCellValue(sensor.initialReadingCacheTimeInMillis?.toDouble() ?: 0.0)

    }

}
