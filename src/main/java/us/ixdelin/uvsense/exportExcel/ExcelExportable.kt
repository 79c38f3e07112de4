/*
 * Defines what each exporter provides: a sheet name, its column headers and a way to write one
 * record as a row. The default addHeaderRow fills row 0 with the headers in the shared header
 * style, so data rows go from row 1.
 */
package us.ixdelin.uvsense.exportExcel

import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

interface ExcelExportable {
    val sheetName: String
    val columnHeaders: List<String>
    fun addHeaderRow(
        sheet: Sheet,
        workbook: XSSFWorkbook,
    ) {
        val headerRow = sheet.createRow(0)
        val headerCellStyle = headerCellStyle(workbook)
        // The header at list position i goes in column i, which each addRow must match.
        columnHeaders.forEachIndexed { i, headerText ->
            headerRow.createCell(i)
                .apply {
                    setCellValue(headerText)
                    this.cellStyle = headerCellStyle
                }
        }
    }

    fun addRow(
        workbook: XSSFWorkbook,
        sheet: Sheet,
        rowNumber: Int,
    )
}
