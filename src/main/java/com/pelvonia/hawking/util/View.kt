package com.pelvonia.hawking.util

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.touch.setSingleClickListener as setThrottledClickListener

/**
 * 지정한 View의 보이기 / 감추기 여부를 설정합니다.
 *
 * @property visible true = VISIBLE / false = GONE
 */
var View.visible: Boolean
  /**
   * View의 보이기 / 감추기 여부를 확인합니다.
   *
   * @return true = 보임 / false = 가려짐
   */
  get() = visibility == View.VISIBLE
  set(value) {
    // Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
    if (value) this.visibility = View.VISIBLE
    else this.visibility = View.GONE
  }

/**
 * Function forms of [visible]; their JVM names differ from the property accessors of the same file.
 */
@JvmName("setVisibleTo")
fun View.setVisible(visible: Boolean) { this.visible = visible }

@JvmName("isVisibleNow")
fun View.getVisible(): Boolean = visible

/**
 * The same throttled click listener as the one in util.touch.
 */
fun View.setSingleClickListener(clickAction: (View) -> Unit) = setThrottledClickListener(clickAction)

/**
 * Margin을 설정합니다
 *
 * @param [dimension] 픽셀 단위의 길이 값
 */
fun View.setMarginTop(dimension: Int) {
  // Throws ClassCastException unless the layout params support margins; reassigning them applies
  // the change on the next layout.
  this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
    topMargin = dimension
  }
}

/**
 * Margin을 설정합니다
 *
 * @param [dimension] 픽셀 단위의 길이 값
 */
fun View.setMarginBottom(dimension: Int) {
  this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
    bottomMargin = dimension
  }
}

/**
 * Margin을 설정합니다
 *
 * @param [dimension] 픽셀 단위의 길이 값
 */
fun View.setMarginLeft(dimension: Int) {
  this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
    leftMargin = dimension
  }
}

/**
 * Margin을 설정합니다
 *
 * @param [dimension] 픽셀 단위의 길이 값
 */
fun View.setMarginRight(dimension: Int) {
  this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
    rightMargin = dimension
  }
}

/**
 * 지정된 View에 상단 Margin 값 설정
 *
 * @param [dimension] 상단 Margin 값 (픽셀 단위, 정수로 변환됨)
 */
fun View.setMarginTop(dimension: Float) {
  // toInt truncates, so 12.7f becomes 12 px.
  this.setMarginTop(dimension.toInt())
}

/**
 * 지정된 View에 하단 Margin 값 설정
 *
 * @param [dimension] 하단 Margin 값 (픽셀 단위, 정수로 변환됨)
 */
fun View.setMarginBottom(dimension: Float) {
  this.setMarginBottom(dimension.toInt())
}

/**
 * 지정된 View에 좌측 Margin 값 설정
 *
 * @param [dimension] 좌측 Margin 값 (픽셀 단위, 정수로 변환됨)
 */
fun View.setMarginLeft(dimension: Float) {
  this.setMarginLeft(dimension.toInt())
}

/**
 * 지정된 View에 우측 Margin 값 설정
 *
 * @param [dimension] 우측 Margin 값 (픽셀 단위, 정수로 변환됨)
 */
fun View.setMarginRight(dimension: Float) {
  this.setMarginRight(dimension.toInt())
}

/**
 * 좌우로 부드럽게 흔들림
 *
 * @param duration Long : 한 번 이동하는 데 걸리는 시간 (ms)
 * @param repeatCount Int : 애니메이션 반복 횟수
 * @param stopShaking Boolean : 애니메이션을 멈추게 할 지 여부
 * @param completion Unit : 애니메이션 종료 후 실행할 동작
 */
fun View.shake (
  duration: Long = 80,
  repeatCount: Int = 3,
  stopShaking: Boolean = false,
  completion: () -> Unit) {
  if (stopShaking) {
    // Stops the running shake and its pending cleanup, so that shake's completion does not run too.
    (getTag(R.id.shakeAnimator) as? ObjectAnimator)?.cancel()
    (getTag(R.id.shakeCleanup) as? Runnable)?.let { removeCallbacks(it) }
    this.translationX = 0f
    completion()
    return
  }

  // Swings between -5 and 5 px; REVERSE makes each repeat run back the other way.
  val shakeAnimator = ObjectAnimator.ofFloat(this, "translationX", -5f, 5f).apply {
    this.duration = duration
    this.repeatCount = repeatCount
    repeatMode = ValueAnimator.REVERSE
  }

  shakeAnimator.start()

  // Cleanup fires after duration × repeatCount ms (240 ms by default), cancelling the animator and
  // restoring the resting offset.
  val cleanup = Runnable {
    shakeAnimator.cancel()
    this.translationX = 0f
    completion()
  }
  setTag(R.id.shakeAnimator, shakeAnimator)
  setTag(R.id.shakeCleanup, cleanup)
  this.postDelayed(cleanup, duration * repeatCount)
}

/**
 * View 터치 영역 확장
 * 
 * @see TouchDelegate
 *
 * @param [padding] View 터치 영역을 상하좌우로 확장시킬 길이 (픽셀 단위)
 */
fun View.expandTouchableArea(padding: Int) {
  // The cast fails if the view has no parent View yet.
  val parentView = this.parent as View

  // 1. 부모 뷰의 레이아웃이 끝난 뒤 자식 뷰의 hit Rect(히트 될 구역 값)를 가져오도록 post
  parentView.post {
    // 2. 자식 View의 HitRect 값을 가져옴
    val rect = Rect()
    this.getHitRect(rect)

    // 3. padding 값을 적용하여 rect 를 확장함
    rect.top -= padding
    rect.bottom += padding
    rect.left -= padding
    rect.right += padding

    // 4. 부모 View에 확장된 Rect 로 TouchDelegate 를 설정
    parentView.touchDelegate = TouchDelegate(rect, this)
  }
}

/**
 * 이미지 View 바꾸기
 *
 * @param tintColor : 이미지에 적용할 Tint 색상 리소스 ID
 * @param backgroundColor : background 색상 값
 * @param shape : GradientDrawable 의 shape 종류 ( rect , Oval, Line, Ring )
 * @param cornerRadius : 모서리 반경
 */
fun ImageView.setStyle(
  tintColor: Int = R.color.colorGeneralGray,
  backgroundColor: Int = Color.WHITE,
  shape: Int = GradientDrawable.OVAL,
  cornerRadius: Int = width / 2,
) {
  // [ tint 설정 -> Object 생성 -> shape 설정 -> color 설정 -> 모서리 반경 설정 -> bg 로 설정 ]
  post { setColorFilter(ContextCompat.getColor(context, tintColor)) }

  val newDrawable = GradientDrawable().apply {
    this.shape = shape
    setColor(backgroundColor)
    // The default radius reads width at call time, which is 0 before layout.
    this.cornerRadius = cornerRadius.toFloat()
  }

  background = newDrawable
}
