package event

import com.selrito.androidtv.mvp.data.ChildLabel

/** The selected child label moved from the first label to the second. */
class LabelSelectEvent(val firstLabel: ChildLabel?, val secondLabel: ChildLabel?)
