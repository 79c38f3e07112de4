// Stand-in for the product-data file store (AzureApiService): serves the Daily, Seasonal and Sunscreen JSON
// files (each with its version inside) from a folder, by default stubs/server/data/{Daily,Seasonal,Sunscreen}.
package serverstubs

import java.io.File

class ProductDataServer(val dir: File) {
    fun handle(r: Req): Resp {
        val p = r.path
        if (r.method != "GET" || p.size != 4 || p[0] != "storage" || p[1] != "DATA" || p[2] !in setOf("Daily", "Seasonal", "Sunscreen") ||
                p[3].startsWith(".")) return notFound()
        val file = File(dir, "${p[2]}/${p[3]}")
        return if (file.isFile) Resp(200, file.readText()) else Resp(404, "The specified blob does not exist.", type = "text/plain")
    }
}
