/*
 * Frame layout that sets Gravity.CENTER on child params built through generateLayoutParams(lp)
 * and, when offered a positive height, measures at exactly the offered size.
 */
package mediation.adapters

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class CenteredFrameLayout(context: Activity) : FrameLayout(context) {
  override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
    val parentLayoutParams = super.generateLayoutParams(lp) as LayoutParams
    parentLayoutParams.gravity = Gravity.CENTER
    return parentLayoutParams
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
    val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)

    // A height size of zero measures normally, while a positive one forces both specs to EXACTLY,
    // so an AT_MOST 300x200 offer becomes an exact 300x200.
    if (measuredHeight > 0) {
      super.onMeasure(
        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
      )
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }
}
