// Stand-in for the two CRM import endpoints (A2cCrmApiService: PUT of the CSV file; B2cCrmApiService:
// multipart POST with a "file" part): keeps every CSV it receives.
package serverstubs

import java.util.concurrent.CopyOnWriteArrayList

class CrmServer {
    class Upload(val target: String, val fileName: String, val csv: String)

    /** Every CSV received, target "A2C" or "B2C". */
    val uploads: MutableList<Upload> = CopyOnWriteArrayList()

    fun handleA2c(r: Req): Resp {
        if (r.method != "PUT" || r.path.size != 3 || r.path.subList(0, 2) != listOf("crm", "import")) return notFound()
        uploads.add(Upload("A2C", r.path[2], r.text))
        return json(201, obj("file" to r.path[2], "size" to r.body.size))
    }

    fun handleB2c(r: Req): Resp {
        if (r.method != "POST" || r.path != listOf("crm", "upload")) return notFound()
        val boundary = r.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return json(400, obj("error" to "multipart/form-data expected"))
        val part = r.text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") }
                ?: return json(400, obj("error" to "no file part"))
        val head = part.substringBefore("\r\n\r\n")
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "upload.csv"
        uploads.add(Upload("B2C", name, part.substringAfter("\r\n\r\n").removeSuffix("\r\n")))
        return json(201, obj("file" to name, "size" to uploads.last().csv.length))
    }
}
