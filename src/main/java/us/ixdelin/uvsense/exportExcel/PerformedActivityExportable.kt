/*
 * Writes one PerformedActivity record as a row of 18 cells, matching columnHeaders. A blank
 * default instance supplies the sheet name "Activity" and the headers. The date column is the only
 * cell in any of these exporters that gets the cached dd-MM-yyyy style. Linked reading pairs and
 * location data are written by their _ID. Nullable fields become empty strings, and the list of
 * geo points is flattened into one text cell.
 */
package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

import us.ixdelin.uvsense.models.PerformedActivity

class PerformedActivityExportable(private val performedActivity: PerformedActivity = PerformedActivity()) : ExcelExportable {
    override val sheetName = "Activity"
    override val columnHeaders =
        listOf(
            "_ID",
            "date",
            "activityId",
            "label",
            "isCurrent",
            "timeOfDay",
            "address",
            "initialReadingPair",
            "finalReadingPair",
            "geoPoints",
            "isPaused",
            "startedAtMS",
            "stoppedAtMS",
            "pausedAtMS",
            "totalPausedMS",
            "tagId",
            "locationData",
            "uvGain",
        )

    override fun addRow(
        workbook: XSSFWorkbook,
        sheet: Sheet,
        rowNumber: Int,
    ) {
        val dataRow = sheet.createRow(rowNumber)
        dataRow.createCell(0).setCellValue(performedActivity._ID)
        dataRow.createCell(1).apply {
            setCellValue(performedActivity.date)
            // The style comes from the cache in dateCellStyle, so every row shares one style
            // object rather than creating a new one per row.
            setCellStyle(dateCellStyle(workbook))
        }
        dataRow.createCell(2).setCellValue(performedActivity.activityId)
        dataRow.createCell(3).setCellValue(performedActivity.label)
        dataRow.createCell(4).setCellValue(performedActivity.isCurrent)
        dataRow.createCell(5).setCellValue(performedActivity.timeOfDay)
        dataRow.createCell(6).setCellValue(performedActivity.address)
        // Null reading pairs give an empty string instead of an ID.
        dataRow.createCell(7).setCellValue(performedActivity.initialReadingPair?._ID ?: "")
        dataRow.createCell(8).setCellValue(performedActivity.finalReadingPair?._ID ?: "")
        // Each geo point is written using its string form, and the points are joined with commas;
        // a null list gives an empty cell text.
        dataRow.createCell(9).setCellValue(performedActivity.geoPoints?.joinToString(",") ?: "")
        dataRow.createCell(10).setCellValue(performedActivity.isPaused)
        dataRow.createCell(11).setCellValue(performedActivity.startedAtMS)
        dataRow.createCell(12).setCellValue(performedActivity.stoppedAtMS)
        dataRow.createCell(13).setCellValue(performedActivity.pausedAtMS)
        dataRow.createCell(14).setCellValue(performedActivity.totalPausedMS)
        // A null tagId is written as an empty string.
        dataRow.createCell(15).setCellValue(performedActivity.tagId ?: "")
        dataRow.createCell(16).setCellValue(performedActivity.locationData?._ID ?: "")
        // uvGain is converted to Double before it is stored as a number.
        dataRow.createCell(17).setCellValue(performedActivity.uvGain.toDouble())
    }
}
