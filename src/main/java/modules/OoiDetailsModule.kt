package modules

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import formatting.OoiFormatter
import listeners.TrackingListener

/** A part of a content details page that shows one aspect of the bound object. */
interface OoiDetailsModule {
    fun bindDetailed(oa: OAX?, requests: GlideRequests?, formatter: OoiFormatter?, detailed: OoiDetailed)

    fun setTrackingListener(listener: TrackingListener?)
}
