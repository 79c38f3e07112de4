/*
 * Writes one Reading record as a row of 10 cells in the order of columnHeaders. A blank default
 * instance supplies the sheet name "Reading" and the headers. The three ADC values are converted
 * to Double. The other fields are passed to setCellValue as they are, so isDummy becomes a boolean
 * cell and readingString becomes a text cell.
 */
package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

import us.ixdelin.uvsense.models.Reading

class ReadingExportable(private val reading: Reading = Reading()) : ExcelExportable {
    override val sheetName = "Reading"
    override val columnHeaders =
        listOf(
            "_ID",
            "tagId",
            "adc0",
            "adc1",
            "adc2",
            "temperature",
            "uva",
            "uvb",
            "isDummy",
            "readingString",
        )

    override fun addRow(
        workbook: XSSFWorkbook,
        sheet: Sheet,
        rowNumber: Int,
    ) {
        val dataRow = sheet.createRow(rowNumber)
        dataRow.createCell(0).setCellValue(reading._ID)
        dataRow.createCell(1).setCellValue(reading.tagId)
        dataRow.createCell(2).setCellValue(reading.adc0.toDouble())
        dataRow.createCell(3).setCellValue(reading.adc1.toDouble())
        dataRow.createCell(4).setCellValue(reading.adc2.toDouble())
        dataRow.createCell(5).setCellValue(reading.temperature)
        dataRow.createCell(6).setCellValue(reading.uva)
        dataRow.createCell(7).setCellValue(reading.uvb)
        // isDummy is written as a boolean cell.
        dataRow.createCell(8).setCellValue(reading.isDummy)
        dataRow.createCell(9).setCellValue(reading.readingString)
    }
}
