/*
 * Turns one ReadingPair into a spreadsheet row on the sheet named ReadingPair. The header row
 * comes from the ExcelExportable default built from columnHeaders. addRow writes its cells by
 * index in that same column order, so a change to either list needs the same change in the other.
 */
package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import us.ixdelin.uvsense.models.ReadingPair

class ReadingPairExportable(private val readingPair: ReadingPair = ReadingPair())  : ExcelExportable {

    override val sheetName: String = "ReadingPair"

    override val columnHeaders: List<String> = listOf("_ID", "initialReading", "finalReading", "tagId", "uva", "uvb", "uvGain", "date", "locationData")

    override fun addHeaderRow(sheet: Sheet, workbook: XSSFWorkbook) {
        super.addHeaderRow(sheet, workbook)
    }

    /**
     * When the linked initial reading, final reading, tag or location is null, the cell gets an
     * empty string, so the row always has nine cells.
     */
    override fun addRow(workbook: XSSFWorkbook, sheet: Sheet, rowNumber: Int) {
        val row = sheet.createRow(rowNumber)

        row.createCell(0).setCellValue(readingPair._ID)
        row.createCell(1).setCellValue(readingPair.initialReading?._ID ?: "")
        row.createCell(2).setCellValue(readingPair.finalReading?._ID ?: "")
        row.createCell(3).setCellValue(readingPair.tagId ?: "")
        row.createCell(4).setCellValue(readingPair.uva)
        row.createCell(5).setCellValue(readingPair.uvb)
        row.createCell(6).setCellValue(readingPair.uvGain)
        // The date cell gets the style from dateCellStyle, built from the same workbook that owns
        // the sheet.
        row.createCell(7).apply {
            setCellValue(readingPair.date)
            cellStyle = dateCellStyle(workbook)
        }
        row.createCell(8).setCellValue(readingPair.locationData?._ID ?: "")

    }

}
