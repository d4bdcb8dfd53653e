/*
 * Displays a record field's value as a tappable text label with up to two optional icons. The view
 * is inflated once in valueView, which also wires the tap listeners. After that, applyValue fills
 * the label and shows or hides the icons for each new value. Subclasses change behaviour through
 * open hooks: textFromValue for the text, interactiveIconImage and auxiliaryInteractiveIconImage
 * for the icons, and openValue, openDisplayValue and auxiliaryOpenValue for taps. The label text
 * and the copyable text come from the same textFromValue result.
 */
package com.pelvonia.hawking.fields

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldAbstractLabelViewBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.toUnderscore
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

abstract class AbstractLabelViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Both lateinit properties are set only in valueView. applyValue and updateAppearance read
     * them, so calling either before valueView throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FieldAbstractLabelViewBinding
    protected lateinit var label: TextView

    override val copyableTextValue: String? get() {
        return textFromValue(value)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The view is inflated once, and later calls return the same root. configureLabel and both
        // click listeners are therefore applied a single time per field instance.
        if (!::binding.isInitialized) {
            binding = FieldAbstractLabelViewBinding.inflate(
                inflater,
                contentView as ViewGroup?,
                false
            )
            label = binding.tvLabel
            configureLabel(label)
            binding.root.setSingleClickListener { handleTap() }
            binding.ivAuxiliaryInteractiveIcon.setSingleClickListener {
                // A tap on the auxiliary icon does nothing while the field has no value.
                value?.let { auxiliaryOpenValue(it) }
            }
        }
        return binding.root
    }

    /** 필드 클래스명에서 "ViewField"를 "_ViewFieldInteractiveIcon"으로 변환하여 드로어블 ID 획득 */
    open fun interactiveIconImage(): Bitmap? {
        // The regex renames the class before underscoring. For example, PhoneViewField becomes
        // Phone_ViewFieldInteractiveIcon, and that name is then passed to toUnderscore.
        val drawableName = javaClass.simpleName
            .replace(Regex("(\\w+)(?:ViewField)"), "$1_ViewFieldInteractiveIcon")
            .toUnderscore()
        val resId = scene.resources.getIdentifier(drawableName, "drawable", scene.requireActivity().packageName)
        return BitmapFactory.decodeResource(scene.resources, resId)
    }

    /** 보조 아이콘 (기본: null, 서브클래스에서 오버라이드) */
    open fun auxiliaryInteractiveIconImage(value: Value): Bitmap? = null

    /** value → 표시 텍스트 변환 */
    open fun textFromValue(value: Value?): String? {
        return value?.stringValue
    }

    /** 값이 있는 필드 탭 시 액션 (서브클래스에서 오버라이드) */
    open fun openValue(value: Value) {}

    /** 레이블 탭 시 기본 액션 (서브클래스에서 오버라이드) */
    open fun openDisplayValue() {}

    /** 보조 아이콘 탭 시 액션 (기본: 아무 동작 없음) */
    open fun auxiliaryOpenValue(value: Value) {
        // 서브클래스에서 오버라이드
    }

    /** 레이블 스타일 커스터마이즈 (서브클래스에서 오버라이드) */
    open fun configureLabel(label: TextView) {
        // 서브클래스에서 오버라이드
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        val text = textFromValue(value)
        label.text = text

        // Icons are looked up only when there is label text. The auxiliary icon also needs a
        // non-null value.
        val interactiveIcon = text?.let { interactiveIconImage() }
        val auxiliaryIcon = if (text != null && value != null) auxiliaryInteractiveIconImage(value) else null

        // A null icon sets the view to GONE rather than INVISIBLE, so it takes up no layout space.
        if (interactiveIcon == null) {
            binding.ivInteractiveIcon.visibility = View.GONE
        } else {
            binding.ivInteractiveIcon.apply {
                visibility = View.VISIBLE
                setImageBitmap(interactiveIcon)
            }
        }

        if (auxiliaryIcon == null) {
            binding.ivAuxiliaryInteractiveIcon.visibility = View.GONE
        } else {
            binding.ivAuxiliaryInteractiveIcon.apply {
                visibility = View.VISIBLE
                setImageBitmap(auxiliaryIcon)
            }
        }
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(label.decoratorHasColor)
    }

    /**
     * 레이블 탭 핸들러 — 컬럼 값을 가진 필드 vs 표시 전용 필드 구분
     */
    private fun handleTap() {
        if (fieldDef.columnDef != null) {
            // For a field with a column, a tap with no value returns early, so the delegate is not
            // notified.
            val v = value ?: return
            openValue(v)
            delegate?.fieldDidBecomeActive(this)
        } else {
            // 필드가 DB 값을 표시하지 않는 경우
            openDisplayValue()
            delegate?.fieldDidBecomeActive(this)
        }
    }
}
