// Stand-in for the product-data file store (AzureApiService): serves the Daily, Seasonal and Sunscreen JSON
// files (each with its version inside) from a folder, by default stubs/server/data/{Daily,Seasonal,Sunscreen}.
// The folder holds one catalog (en_us, and en_ca linking to it): a file name that it doesn't hold, of the app's form
// <language>[-<script>]_<country>_<kind>.json (de_de_daily.json, fr_ch_sunscreen.json), gets the folder's first file
// of that kind, so that every country and language that the app offers has the catalog; none there: 404.
package serverstubs

import java.io.File

class ProductDataServer(val dir: File) {
    fun handle(r: Req): Resp {
        val p = r.path
        if (r.method != "GET" || p.size != 4 || p[0] != "storage" || p[1] != "DATA" || p[2] !in setOf("Daily", "Seasonal", "Sunscreen") ||
                p[3].startsWith(".")) return notFound()
        val kind = "_${p[2].lowercase()}.json"
        val file = File(dir, "${p[2]}/${p[3]}").takeIf { it.isFile }
            ?: File(dir, p[2]).listFiles()?.filter { it.isFile && it.name.endsWith(kind) && p[3].endsWith(kind) }?.minByOrNull { it.name }
        return if (file != null) Resp(200, file.readText()) else Resp(404, "The specified blob does not exist.", type = "text/plain")
    }
}
