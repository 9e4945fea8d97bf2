// Stand-in for the androidx ContentInfo compat types.
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

interface ContentInfoSource {
    fun clip(): ClipData

    fun flags(): Int

    fun source(): Int

    fun wrapped(): ContentInfo
}

interface ContentInfoBuilder {
    fun build(): ContentInfoWrapper

    fun setFlags(flags: Int)

    fun setExtras(extras: Bundle?)

    fun setLinkUri(linkUri: Uri?)
}

class ContentInfoWrapper(val source: ContentInfoSource)
