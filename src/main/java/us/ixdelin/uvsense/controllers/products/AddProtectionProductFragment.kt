/*
 * Form for adding a custom sunscreen product with a name and two protection values, reporting the
 * result to a Callback host. The UVA and UVB fields are not typed into: tapping either hides the
 * keyboard, shows a shared NumberPicker panel preset from that field, and rebinds the panel's done
 * button so the chosen value is written back to that field. The done action builds a
 * SunscreenProduct marked custom when the name is non-blank; otherwise it reveals an error label
 * that the next name edit hides again. resetAllTexts restores the defaults and hides the panel
 * each time the fragment starts and on cancel.
 */
package us.ixdelin.uvsense.controllers.products

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.extensions.hideKeyboard
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.utils.getSpannableBoldHeadingMany
import us.ixdelin.uvsense.views.CustomFontEditText
import us.ixdelin.uvsense.views.CustomFontTextView

class AddProtectionProductFragment : HomeBaseFragment() {

    /**
     * Implemented by the hosting context; onAttach throws for any other host.
     */
    interface Callback {
        fun onProductCreated(sunscreenProduct: SunscreenProduct)
        fun onCancelAddition()
    }

    /**
     * Held only between onAttach and onDetach, so results produced after detach are dropped by the
     * safe calls.
     */
    private var callback: Callback? = null
    /**
     * Uses the fully qualified class name as the tag.
     */
    override val tagText: String
        get() = this.javaClass.name

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The context must implement Callback, so the fragment never runs without a receiver for
        // its results.
        if (context is Callback) {
            callback = context
        } else {
            throw RuntimeException(context?.toString() + " must extend ProtectionProductListingFragment")
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_protection_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both steps look up views through view!!, so they must run after onCreateView has
        // returned the layout.
        this.setupView()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // Resetting in onStart means each return to the fragment shows the default values with the
        // picker panel hidden.
        resetAllTexts()
    }

    private fun setupView() {
        // Gives the optional label a leading asterisk; this step is skipped when no context is
        // attached.
        val optionalString = context?.getString(R.string.optional)
        if (optionalString != null) {
            view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_optional_label)
                    .text = "*${optionalString}"
        }

        val titleTextView = view!!.findViewById<CustomFontTextView>(R.id.header_title)
        val text = getString(R.string.add_sunscreen_msg)
        val words = arrayOf(getString(R.string.uva_pf), getString(R.string.spf))
        // The heading text and both protection terms go to getSpannableBoldHeadingMany, which
        // builds the header's styled text.
        titleTextView.text = getSpannableBoldHeadingMany(text, *words)

        val spinner = view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner)
        // Shows each picker value as its plain integer text.
        spinner?.setFormatter { i ->
            i.toString()
        }

        // Picker range is 10 through 100.
        view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner)?.apply {
            minValue = 10
            maxValue = 100
        }
    }

    private fun setupListeners() {
        // Copies the picker's current value into the UVB field and hides the panel. It is
        // installed on the shared done button only when the UVB field is tapped.
        val onNumberSelectionForUVBListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uvb)?.setText(view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner).value.toString())
                view!!.findViewById<LinearLayout>(R.id.fragment_add_protection_product_value_selector_layout)?.let {
                    // A zero-duration fade sets alpha to 0 at once, and the end listener then
                    // removes the panel from layout with GONE.
                    ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f).apply {
                        duration = 0
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                it.visibility = View.GONE
                            }
                        })
                    }.start()
                }
            }
        }

        // Same as the UVB listener, but writes the value into the UVA field.
        val onNumberSelectionForUVAListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uva)?.setText(view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner).value.toString())
                view!!.findViewById<LinearLayout>(R.id.fragment_add_protection_product_value_selector_layout)?.let {
                    ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f).apply {
                        duration = 0
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                it.visibility = View.GONE
                            }
                        })
                    }.start()
                }
            }
        }

        view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_done)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // shows the error.
                val name = view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_name)?.text.toString().trim()
                if (name.isNotBlank()) {
                    // Values are parsed to Int and turned back into String, which normalises the
                    // text; for example "025" becomes "25".
                    val uvb = view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uvb)?.text.toString().toInt()
                    val uva = view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uva)?.text.toString().toInt()
                    val product = SunscreenProduct(
                            name = name,
                            uvb = uvb.toString(),
                            uva = uva.toString(),
                            isCustom = true
                    )
                    // The fragment neither resets nor closes itself here; what follows is left to
                    // the host.
                    callback?.onProductCreated(product)
                } else {
                    view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_sunscreen_error)?.let {
                        it.visibility = View.VISIBLE
                        // Alpha starts at 0 and the zero-duration animator sets it to 1
                        // immediately, so the error appears without a visible fade.
                        it.alpha = 0.0f
                        ObjectAnimator.ofFloat(it, View.ALPHA, 1.0f).apply {
                            duration = 0
                        }.start()
                    }
                }
            }
        })

        view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Fields are reset before the host is notified, so the form is back at its
                // defaults if it is shown again.
                resetAllTexts()
                callback?.onCancelAddition()
            }
        })

        view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uva)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideKeyboard()
                view!!.findViewById<LinearLayout>(R.id.fragment_add_protection_product_value_selector_layout)?.let {
                    it.visibility = View.VISIBLE
                    it.alpha = 0.0f
                    ObjectAnimator.ofFloat(it, View.ALPHA, 1.0f).apply {
                        duration = 0
                    }.start()
                }

                // Reads the field's current value to preset the picker.
                val uva = Integer.parseInt(view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uva)?.text?.trim().toString())

                view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner)?.apply {
                    // Zero maps to 10, the picker minimum; for example, the default UVA text "0"
                    // opens the picker at 10.
                    this.value = if (uva == 0) 10 else uva
                }

                // Rebinding the shared done button on every tap decides which field receives the
                // next selection, so the last tapped field wins.
                view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_spinner_done)?.setOnClickListener(onNumberSelectionForUVAListener)
            }
        })

        view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uvb)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideKeyboard()
                view!!.findViewById<LinearLayout>(R.id.fragment_add_protection_product_value_selector_layout)?.let {
                    it.visibility = View.VISIBLE
                    it.alpha = 0.0f
                    ObjectAnimator.ofFloat(it, View.ALPHA, 1.0f).apply {
                        duration = 0
                    }.start()
                }

                val uvb = Integer.parseInt(view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uvb)?.text?.trim().toString())

                view!!.findViewById<NumberPicker>(R.id.fragment_add_protection_product_spinner)?.apply {
                    // The default UVB text is "10", so a fresh form opens the picker at its
                    // minimum for either field.
                    this.value = if (uvb == 0) 10 else uvb
                }

                view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_spinner_done)?.setOnClickListener(onNumberSelectionForUVBListener)
            }
        })

        // Any edit to the name hides the error label raised by the done action.
        view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_name)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view!!.findViewById<CustomFontTextView>(R.id.fragment_add_protection_product_sunscreen_error)?.let {
                    ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f).apply {
                        duration = 0
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                it.visibility = View.GONE
                            }
                        })
                    }.start()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onBack(): Boolean {
        // Returns false for every back press.
        return false
    }

    override fun resetAllTexts() {
        // Defaults are UVB "10" and UVA "0"; when the picker opens, it maps UVA 0 to 10.
        view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uvb)?.setText("10")
        view!!.findViewById<CustomFontEditText>(R.id.fragment_add_protection_product_sunscreen_uva)?.setText("0")
        view!!.findViewById<LinearLayout>(R.id.fragment_add_protection_product_value_selector_layout)?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f).apply {
                duration = 0
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        it.visibility = View.GONE
                    }
                })
            }.start()
        }
    }
}
