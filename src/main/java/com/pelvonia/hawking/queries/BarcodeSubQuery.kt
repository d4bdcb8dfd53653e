/*
 * Lets the user fill in a filter value by scanning a barcode, then builds a column comparison from
 * it. Operator, default text, barcode type, camera and scan mode are read once from the sub-query
 * definition at construction. queryView must run first, because it binds tvValue, which
 * applyDefaultValue, generateInternal and onResult all read. A tap on the row or the trigger
 * button opens the scanner, and a matching result writes the scanned text into the label, which
 * generateInternal later reads.
 */
package com.pelvonia.hawking.queries

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.AbstractCameraScanActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryBarcodeBinding
import com.pelvonia.hawking.fields.OnActivityResult
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.BarcodeTypeProperty
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.barcodeTypePropertyForKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.scenes.Scene

class BarcodeSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) :
	AbstractSubQuery(scene, context, subQueryDef), OnActivityResult {

	private val operator: String = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="
	private val defaultValue: String? = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.defaultValue)
	private var binding: SubQueryBarcodeBinding? = null
	private val barcodeType: BarcodeTypeProperty = subQueryDef.properties.barcodeTypePropertyForKey(SubQueryPropertyKey.barcodeType) ?: BarcodeTypeProperty.qr
	private val cameraPosition: CameraPositionProperty = subQueryDef.properties.cameraPositionPropertyForKey(SubQueryPropertyKey.cameraPosition)
	/**
	 * An explicit scanMode property wins; without one, a true manual flag gives manual mode and
	 * anything else gives auto.
	 */
	private val scanMode: ScanMode = subQueryDef.properties.scanModePropertyForKey(SubQueryPropertyKey.scanMode, if (subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.manual, false)) ScanModeProperty.manual else ScanModeProperty.auto).getScanMode()
	private val barcodeTypes = barcodeType.barcodeType.formats()
	private lateinit var tvValue: TextView

	override fun queryView(inflater: LayoutInflater): View {
		// Inflating only once keeps repeated calls returning the same view with its listeners
		// already set.
		if (binding == null) {
			binding = SubQueryBarcodeBinding.inflate(inflater, this.contentView, false)
			// tvValue is assigned only here, so calling applyDefaultValue, generateInternal or
			// onResult before queryView throws UninitializedPropertyAccessException.
			tvValue = binding?.tvLabel!!

			binding?.root?.setOnClickListener {
				presentPicker()
			}

			binding?.ibPickerTrigger?.setOnClickListener {
				presentPicker()
			}
		}
		return binding!!.root
	}

	override fun applyDefaultValue() {
		tvValue.text = defaultValue
	}

	override fun generateInternal(): SubQueryResult? {
		val value = tvValue.text.toString()
		// An empty or whitespace-only label adds no condition to the query.
		if (value.isBlank()) return null
		// For example, column representation code, operator = and value abc yield $code="abc",
		// with the value passed through escape first.
		val query = "\$${this.columnId.stringRepresentation}$operator\"${escape(value)}\""
		return SubQueryResult(query, value)
	}

	private fun presentPicker() {
		barcodeTypes.contains(256)
		ScannerActivity.presentForResult(scene as Fragment, scanMode,
				subQueryDef.name, cameraPosition.lensFacing,
				BarcodeScanner(barcodeTypes, R.drawable.button_barcode_scan))
	}

	override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Results that are not OK, carry another request code or have no data are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == AbstractCameraScanActivity.REQUEST_CODE_SCAN && data != null) {
			val action = data.getStringExtra("actionName")
			// The scanner was launched with subQueryDef.name, so only the sub-query whose name
			// matches the returned actionName takes the value.
			if (action == subQueryDef.name) {
				val result = data.getSerializableExtra("scanResult") as ScanResult
				// Both casts assume a ScanResult whose converted value is a String; anything else
				// throws ClassCastException.
				tvValue.text = result.converted as String
			}
		}
	}
}
