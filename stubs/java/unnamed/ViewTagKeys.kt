// Stand-in for the view-tag ids of customview-poolingcontainer and activity 1.5 (neither on the class path).
package unnamed

import biz.zetesis.busfinderdroid.R

object TagKeys {
    val poolingContainerListenerHolderTag = R.id.pooling_container_listener_holder_tag
    val isPoolingContainerTag = R.id.is_pooling_container_tag
}

object ViewTagIds {
    val onBackPressedDispatcherOwner = R.id.view_tree_on_back_pressed_dispatcher_owner
}
