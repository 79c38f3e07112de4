/*
 * Builds one XLSX workbook with a sheet for each of five stored model types, writes it to the
 * app's cache directory and returns a content URI for that file through FileProvider.
 * persistAllDataInExcel queries every record of each type, wraps each one in its exporter, and
 * hands the list to createSheet, which takes the sheet name and header row from a blank exporter
 * and writes data rows below it. The header and date cell styles are cached in top-level variables
 * shared by all exporters, so the cache must be cleared before each new workbook is built.
 */
package us.ixdelin.uvsense.exportExcel

import android.net.Uri
import android.support.v4.content.FileProvider

import com.vicpin.krealmextensions.queryAll

import java.io.File
import java.io.FileOutputStream

import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.xssf.usermodel.XSSFWorkbook

import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.PerformedActivity
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor

/**
 * Cached header style, reused by every sheet's header row; it belongs to the workbook that created
 * it.
 */
var cacheHeaderStyle: CellStyle? = null
fun headerCellStyle(workbook: XSSFWorkbook): CellStyle {
    cacheHeaderStyle?.let {
        return it
    }
    val font = workbook.createFont()
    font.bold = true
    font.fontHeightInPoints = 14

    val style = workbook.createCellStyle()
    // The style is cached before its font is set, but it is the same object, so the cached style
    // still gets the bold font.
    cacheHeaderStyle = style
    style.setFont(font)
    return style
}

var cacheDateStyle: CellStyle? = null
fun dateCellStyle(workbook: XSSFWorkbook): CellStyle {
    cacheDateStyle?.let {
        return it
    }
    val createHelper = workbook.creationHelper
    val style = workbook.createCellStyle()
    cacheDateStyle = style
    // Only cells given this style show the day-month-year format; the cell value itself is
    // unchanged.
    style.dataFormat = createHelper.createDataFormat().getFormat("dd-MM-yyyy")
    return style
}

fun createSheet(
    workbook: XSSFWorkbook,
    dataList: List<ExcelExportable>,
    dummyRow: ExcelExportable
) {
    // The blank exporter only supplies the sheet name and header texts. Data rows start at 1
    // because the header takes row 0, so the record at index 2 lands in row 3.
    val sheet = workbook.createSheet(dummyRow.sheetName)
    dummyRow.addHeaderRow(sheet, workbook)
    dataList.forEachIndexed { index, dataObject ->
        dataObject.addRow(workbook, sheet, index + 1)
    }
}

fun persistAllDataInExcel(fileName: String): Uri {
    val workbook = XSSFWorkbook()
    // Both caches are reset so this workbook does not reuse styles created by a previous export's
    // workbook.
    cacheDateStyle = null
    cacheHeaderStyle = null
    LocationData().queryAll().let { locationDataList ->
        createSheet(workbook, locationDataList.map { LocationDataExportable(it) }, LocationDataExportable())
    }
    Reading().queryAll().let { readingList ->
        createSheet(workbook, readingList.map { ReadingExportable(it) }, ReadingExportable())
    }
    ReadingPair().queryAll().let { readingPairList ->
        createSheet(workbook, readingPairList.map { ReadingPairExportable(it) }, ReadingPairExportable())
    }
    PerformedActivity().queryAll().let { performedActivityList ->
        createSheet(workbook, performedActivityList.map { PerformedActivityExportable(it) }, PerformedActivityExportable())
    }
    Sensor().queryAll().let { sensorList ->
        createSheet(workbook, sensorList.map { SensorExportable(it) }, SensorExportable())
    }
    val file = File(UVPApp.appContext.cacheDir, fileName)
    if (file.exists()) {
        file.delete()
    }
    val stream = FileOutputStream(file)
    try {
        // use closes the stream after writing, and finally closes the workbook even if the write
        // throws.
        stream.use { workbook.write(it) }
    } finally {
        workbook.close()
    }
    // The authority is the package name plus ".provider".
    return FileProvider.getUriForFile(
        UVPApp.appContext,
        "${UVPApp.appContext.packageName}.provider",
        file
    )
}
