package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

import us.ixdelin.uvsense.models.LocationData

class LocationDataExportable(private val locationData: LocationData = LocationData()) : ExcelExportable {
    override val sheetName = "LocationData"

    override val columnHeaders =
        listOf(
            "lat",
            "lng",
            "lastLocationTime",
            "zip",
            "lastZipTime",
            "address",
            "lastAddressTime",
            "conditions",
            "lastConditionsTime",
            "pollutants",
            "lastPollutantsTime",
            "pollen",
            "lastPollenTime",
        )

    override fun addRow(
        workbook: XSSFWorkbook,
        sheet: Sheet,
        rowNumber: Int,
    ) {
        val dataRow = sheet.createRow(rowNumber)
        // Cell indexes here must stay aligned with the positions in columnHeaders; adding a column
        // means updating both.
        dataRow.createCell(0).setCellValue(locationData.lat)
        dataRow.createCell(1).setCellValue(locationData.lng)
        // The time is converted to Double because numeric cells hold Double values.
        dataRow.createCell(2).setCellValue(locationData.lastLocationTime.toDouble())
        dataRow.createCell(3).setCellValue(locationData.zip)
        dataRow.createCell(4).setCellValue(locationData.lastZipTime.toDouble())
        dataRow.createCell(5).setCellValue(locationData.address)
        dataRow.createCell(6).setCellValue(locationData.lastAddressTime.toDouble())
        // A missing linked object gives an empty text cell, not a blank cell.
        dataRow.createCell(7).setCellValue(locationData.conditions?._ID ?: "")
        dataRow.createCell(8).setCellValue(locationData.lastConditionsTime.toDouble())
        dataRow.createCell(9).setCellValue(locationData.pollutants?._ID ?: "")
        dataRow.createCell(10).setCellValue(locationData.lastPollutantsTime.toDouble())
        dataRow.createCell(11).setCellValue(locationData.pollen?._ID ?: "")
        dataRow.createCell(12).setCellValue(locationData.lastPollenTime.toDouble())
    }
}
