/*
 * Shows one user as a name plus avatar and lets the person editing pick another user from a
 * selection dialog. The first valueView call inflates the binding and makes its root open the
 * picker through editValue; every method that touches the binding needs that call to have run
 * first. Incoming values go through applyValueWithDefaultValue to setUser, which redraws the name
 * and avatar. A pick comes back through the dialog delegate methods, which redraw the field and
 * store the new value. setUser, and dispose at teardown, dispose the current avatar retriever.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldUserInputBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.user.UserSelectionDialog
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value

class UserInputField(
  fieldDef: RecordSceneFieldDef,
  recordId: GlobalId?,
  values: MutableValues,
  flag: Field.Flag,
  scene: FieldRecordScene,
  context: SceneCollectionContext
) :
  AbstractInputField(
    fieldDef, recordId, values,
    flag, scene, context
  ), AbstractSelectionDialog.Delegate<User> {

  /**
   * Holds the avatar retriever for the user shown now, or null when nobody is shown.
   */
  private var userAvatarRetriever: UserAvatarRetriever? = null
  private lateinit var binding: FieldUserInputBinding

  override val missingMessage: String get() =
    scene.getString(R.string.user_input_field_missing_value)

  private fun setUser(user: User?) {
    // The previous retriever is disposed and dropped before any new one is made, so at most one is
    // held at a time.
    userAvatarRetriever?.dispose()
    userAvatarRetriever = null
    if (user == null) {
      binding.tvUsername.setVisible(false)
      binding.ivAvatar.setVisible(false)
    } else {
      binding.tvUsername.setVisible(true)
      binding.ivAvatar.setVisible(true)
      // Built from the user's id; its callback puts the loaded bitmap into the avatar view.
      userAvatarRetriever = UserAvatarRetriever(
        scene.requireContext(),
        context.users,
        user.id
      ) { avatar ->
        binding.ivAvatar.setImageBitmap(avatar)
      }
      binding.tvUsername.text = user.name
    }
    // The select icon's visibility depends only on readonly, whether or not a user is shown.
    binding.ibSelectIcon.setVisible(!readonly)
  }

  override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
    super.applyProperties(properties)
  }

  override fun updateAppearance() {
    super.updateAppearance()
    decorate(binding.tvUsername.decoratorHasColor)
  }

  /**
   * Any value that is not a UserValue, including null, clears the name and avatar.
   */
  override fun applyValueWithDefaultValue(value: Value?) {
    if (value is UserValue)
      setUser(value.user) else {
      setUser(null)
    }
  }

  /**
   * A String default becomes a UserValue: "_self" gives the current user, and any other string is
   * passed to context.users.user, with no match giving null. A default that is not a String gives
   * null.
   */
  override fun valueForDefaultValue(defaultValue: Any?): Value? {
    return if (defaultValue is String) {
      // "_self" stands for the current user
      if (defaultValue == "_self")
        UserValue(context.user)
      else
        context.users.user(defaultValue)?.let {
          return UserValue(it)
        }
    } else null
  }

  override fun valueView(inflater: LayoutInflater): View {
    // Inflates only once, so repeated calls return the same root and the click listener is
    // attached a single time.
    if (!::binding.isInitialized) {
      binding = FieldUserInputBinding.inflate(inflater, contentView, false)
      binding.root.setSingleClickListener { editValue() }
    }
    return binding.root
  }

  override fun didSelect(
    values: List<User>,
    dialog: AbstractSelectionDialog<User>
  ) {
    // Only the first user is kept: a list of [A, B] selects A. An empty list clears both the
    // display and the stored value.
    val selectedUser = if (values.isEmpty()) null else values.first()
    setUser(selectedUser)
    setValue(
      selectedUser?.let { UserValue(it) }
    )
    dialog.dismiss()
  }

  override fun didCancel(dialog: AbstractSelectionDialog<User>) {
    dialog.dismiss()
  }

  private fun editValue() {
    val users = context.users.users
    // The dialog is not opened when no users are available or the field is readonly.
    if (users.isEmpty() || readonly) return
    val selected = value.let {
      if (it is UserValue) it.user else null
    }
    val dialog =
      UserSelectionDialog(context.users)
    // The fourth argument is true exactly when the field is not required. This field is passed as
    // the delegate, so the result returns through didSelect or didCancel.
    dialog.set(
      fieldDef.label,
      users,
      selected,
      !required,
      readonly,
      this
    )
    presentPicker(dialog)
  }

  override fun startEditing(ui: Boolean) {
    // With ui false, nothing happens.
    if (ui)
      editValue()
  }

  override fun dispose() {
    super.dispose()
    userAvatarRetriever?.dispose()
    userAvatarRetriever = null
  }

  override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

}
