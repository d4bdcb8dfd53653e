/*
 * Shows a title and description passed in as intent extras, with a dismiss control that goes back.
 * present starts the screen directly, and getIntent builds the same intent for callers that launch
 * it themselves.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.pelvonia.hawking.databinding.ActivityDescriptionBinding
import com.pelvonia.hawking.util.touch.setSingleClickListener

class DescriptionActivity : HawkingActivity() {

    companion object {


        /**
         * The same keys are written by getIntent and read in onCreate, so the two must stay in
         * step.
         */
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_DESCRIPTION = "description"

        fun present(context: Context, title: String, description: String) {

            context.startActivity(
                getIntent(
                    context,
                    title,
                    description
                )
            )
        }

        fun getIntent(
            context: Context,
            title: String,
            description: String,
        ): Intent {

            val intent = Intent(context, DescriptionActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_DESCRIPTION, description)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val binding = ActivityDescriptionBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // Reads the values stored under the keys that getIntent writes.
        binding.tvTitle.text = getActivityParam(EXTRA_TITLE)
        binding.tvDescription.text = getActivityParam(EXTRA_DESCRIPTION)

        binding.ivDismiss.setSingleClickListener {

            onBackPressed()
        }
    }
}
