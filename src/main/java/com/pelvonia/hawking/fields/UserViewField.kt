/*
 * Read-only display of one user as a name plus avatar. The first valueView call inflates the
 * binding, and applyValue and updateAppearance both need that call to have run. applyValue sends
 * each value to setUser, which disposes the previous avatar retriever and starts one for the new
 * user. dispose releases the last retriever.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldUserViewBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value

class UserViewField(
  fieldDef: RecordSceneFieldDef,
  recordId: GlobalId?,
  values: MutableValues,
  flag: Field.Flag,
  scene: FieldRecordScene,
  context: SceneCollectionContext
) :
  AbstractField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context
  ) {

  /**
   * Holds the avatar retriever for the user shown now, or null when nobody is shown.
   */
  private var userAvatarRetriever: UserAvatarRetriever? = null
  private lateinit var binding: FieldUserViewBinding

  private fun setUser(user: User?) {
    // The previous retriever is disposed before a new one is made, so only one is kept.
    userAvatarRetriever?.dispose()
    userAvatarRetriever = null
    if (user == null) {
      binding.tvUsername.setVisible(false)
      binding.ivAvatar.setVisible(false)
    } else {
      binding.tvUsername.setVisible(true)
      binding.ivAvatar.setVisible(true)
      // The callback writes each loaded bitmap into the avatar view.
      userAvatarRetriever = UserAvatarRetriever(
        scene.requireContext(),
        context.users,
        user.id
      ) { avatar ->
        binding.ivAvatar.setImageBitmap(avatar)
      }
      binding.tvUsername.text = user.name
    }
  }

  override fun valueView(inflater: LayoutInflater): View {
    // Inflates only once; later calls return the same root.
    if (!::binding.isInitialized)
      binding = FieldUserViewBinding.inflate(inflater, contentView, false)
    return binding.root
  }

  override fun applyValue(value: Value?, reset: Boolean) {
    // Any value that is not a UserValue, including null, hides the name and avatar. The reset flag
    // does not affect this.
    if (value is UserValue)
      setUser(value.user) else {
      setUser(null)
    }
  }

  override fun updateAppearance() {
    super.updateAppearance()
    decorate(binding.tvUsername.decoratorHasColor)
  }

  override fun dispose() {
    // Disposes the retriever after the base teardown and nulls it, so a second dispose call does
    // nothing more here.
    super.dispose()
    userAvatarRetriever?.dispose()
    userAvatarRetriever = null
  }

  override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

}
