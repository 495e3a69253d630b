/*
 * Collects the second step of account sign-up (education, occupation, identity card type, number
 * and photo) and posts it with the values passed in from the first step as one multipart form.
 * onCreate binds the views, registers the camera and gallery launchers, builds labels and
 * visibility from the RegistrationApi config, and reads fullname, email, gender, phone and
 * password from the launching Intent. Inner listener classes share the activity's fields: picker
 * fields open OptionPickerDialog, and the photo view runs a permission request (code 101) and then
 * a bottom sheet whose camera option may request code 102 before capture. SubmitClickListener
 * checks the terms box and the field rules, builds the body and passes it to submitRegistration,
 * which swaps the form for the loading view and posts it.
 */
package id.weldelin.kbk2256730.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import dialog.OptionPickerDialog
import id.weldelin.kbk2256730.R

import com.basgeekball.awesomevalidation.AwesomeValidation
import com.basgeekball.awesomevalidation.ValidationStyle
import com.google.android.material.bottomsheet.BottomSheetDialog

import callback.ImageCaptureResultCallback
import callback.MediaResultCallback
import callback.RegisterResponseCallback
import handler.ActivityResultHandler

import api.RegistrationApi

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Views are bound once in onCreate, and each listener is created once as a field, so the same
 * instance serves every view it is attached to.
 */
class SignUpEx : AppCompatActivity() {

    /**
     * Alias for this, used as the Context by the inner classes and passed to dialogs and the
     * config lookup.
     */
    val activity: SignUpEx = this
    /**
     * One instance serves the education, occupation and identity type fields; it tells them apart
     * by view id.
     */
    val focusListener = FocusChangeListener()
    val showFormListener = ShowFormClickListener()
    val loginListener = LoginClickListener()
    val educationPickListener = EducationPickClickListener()
    val occupationPickListener = OccupationPickClickListener()
    val identityPickListener = IdentityPickClickListener()
    val photoPermissionListener = PhotoPermissionClickListener()
    val submitListener = SubmitClickListener()
    val cameraOptionListener = CameraOptionClickListener()
    val galleryOptionListener = GalleryOptionClickListener()
    val privacyPolicyListener = PrivacyPolicyClickListener()

    lateinit var educationInput: EditText
    lateinit var educationLabel: TextView
    lateinit var educationRow: LinearLayout
    lateinit var occupationInput: EditText
    lateinit var occupationLabel: TextView
    lateinit var occupationRow: LinearLayout
    lateinit var educationPickButton: ImageButton
    lateinit var occupationPickButton: ImageButton
    lateinit var identTypeLabel: TextView
    lateinit var identNumberLabel: TextView
    lateinit var identPhotoLabel: TextView
    lateinit var identPhotoView: ImageView
    lateinit var identTypeInput: EditText
    lateinit var identTypePickButton: ImageButton
    lateinit var identNumberInput: EditText
    /**
     * Filled in onCreate from the launching Intent's extras and sent unchanged as form fields in
     * every request body.
     */
    var fullName: String? = null
    var email: String? = null
    var gender: String? = null
    var phone: String? = null
    var password: String? = null
    lateinit var loadingMessage: TextView
    lateinit var loadingView: View
    lateinit var promptMessage: TextView
    lateinit var promptView: View
    lateinit var loginPromptText: TextView
    lateinit var loginPromptView: View
    /**
     * Starts false and chooses which body SubmitClickListener builds: with photo bytes when true,
     * otherwise without the id_card part.
     */
    var photoSelected = false

    lateinit var formLayout: LinearLayout
    lateinit var termsCheckBox: CheckBox
    /**
     * Holds the most recent sheet from showImageSourceSheet so the camera and gallery option
     * listeners can dismiss it; null until the sheet is first shown.
     */
    var bottomSheet: BottomSheetDialog? = null
    /**
     * Both launchers are registered in onCreate because the Activity Result API only accepts
     * registration before the activity is started.
     */
    lateinit var galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    lateinit var registerConfig: RegistrationApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tampilan_daftar_akun2_id_default)
        // The capture result goes to ImageCaptureResultCallback, which receives this activity.
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ImageCaptureResultCallback(this)
        )
        // The picked image goes to ActivityResultHandler, created with this activity and 25.
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
            ActivityResultHandler(this, 25)
        )
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MediaResultCallback(this)
        )
        // Fetched before the labels are set up, because every label, flag and picker list below is
        // read from it.
        registerConfig = RegistrationApi.getInstance(activity)
        educationInput = findViewById(R.id.inputPendidikan)
        occupationInput = findViewById(R.id.inputPekerjaan)
        educationPickButton = findViewById(R.id.btnPilihPendidikan)
        occupationPickButton = findViewById(R.id.btnPilihPekerjaan)
        educationLabel = findViewById(R.id.txtPendidikan)
        occupationLabel = findViewById(R.id.txtPekerjaan)
        identTypeLabel = findViewById(R.id.txtTipeIdentitas)
        identNumberLabel = findViewById(R.id.txtNomorIdentitas)
        identPhotoLabel = findViewById(R.id.txtFotoIdentitas)
        identPhotoView = findViewById(R.id.imgFotoIdentitas)
        identTypeInput = findViewById(R.id.inputTipeIdentitas)
        identTypePickButton = findViewById(R.id.btnPilihTipeIdentitas)
        identNumberInput = findViewById(R.id.inputNomorIdentitas)
        loadingView = findViewById(R.id.loadingView)
        promptView = findViewById(R.id.promptView)
        loginPromptView = findViewById(R.id.loginPromptView)
        formLayout = findViewById(R.id.formLayout)
        // The pickers fill these fields, so no keyboard is shown
        educationInput.inputType = InputType.TYPE_NULL
        identTypeInput.inputType = InputType.TYPE_NULL
        occupationInput.inputType = InputType.TYPE_NULL
        occupationPickButton.setOnClickListener(occupationPickListener)
        occupationInput.setOnClickListener(occupationPickListener)
        occupationInput.setOnFocusChangeListener(focusListener)
        // These lookups search inside the overlay views rather than the whole layout.
        loadingMessage = loadingView.findViewById(R.id.txtLoading)
        promptMessage = promptView.findViewById(R.id.txtPrompt)
        loginPromptText = loginPromptView.findViewById(R.id.txtLoginPrompt)
        // The OK button on the prompt overlay hides that overlay and reveals the form; the button
        // on the login overlay opens Login.
        promptView.findViewById<Button>(R.id.btnOke).setOnClickListener(showFormListener)
        loginPromptView.findViewById<Button>(R.id.btnMasuk2).setOnClickListener(loginListener)
        educationPickButton.setOnClickListener(educationPickListener)
        identTypePickButton.setOnClickListener(identityPickListener)
        identPhotoView.setOnClickListener(photoPermissionListener)
        educationInput.setOnClickListener(educationPickListener)
        identTypeInput.setOnClickListener(identityPickListener)
        educationInput.setOnFocusChangeListener(focusListener)
        identTypeInput.setOnFocusChangeListener(focusListener)
        findViewById<Button>(R.id.btnDaftar2).setOnClickListener(submitListener)
        termsCheckBox = findViewById(R.id.cbSyaratKetentuan)
        findViewById<TextView>(R.id.txt_syaratketentuan).setOnClickListener(privacyPolicyListener)
        educationRow = findViewById(R.id.layoutPendidikan)
        occupationRow = findViewById(R.id.layoutPekerjaan)
        // Education is set visible here even if the layout hides it by default.
        educationLabel.visibility = View.VISIBLE
        educationRow.visibility = View.VISIBLE
        // Education is always shown, and occupation only
        // when the config enables it.
        if (!registerConfig.registerOccupationShow) {
            occupationLabel.visibility = View.GONE
            occupationRow.visibility = View.GONE
        } else {
            occupationLabel.visibility = View.VISIBLE
            occupationRow.visibility = View.VISIBLE
        }
        // The label falls back to a string resource when the config gives "-" or only whitespace;
        // for example "  " trims to empty and is replaced, while "Pendidikan" is kept as is.
        var educationText = "${registerConfig.registerEducationLabel}"
        if (educationText == "-" || educationText.trim { it <= ' ' }.isEmpty()) {
            educationText = getString(R.string.home_koleksi_saya_2)
        }
        var educationHtml = educationText
        // A required field gets a red asterisk appended as HTML, so "Pendidikan" renders as
        // "Pendidikan *" with the star in red; the hint below uses the plain text without it.
        if (registerConfig.registerEducationRequired) {
            educationHtml += " <font color='#FF3B30'>*</font>"
        }
        // This two-argument form needs API 24 or newer.
        educationLabel.text = Html.fromHtml(educationHtml, Html.FROM_HTML_MODE_LEGACY)
        // The hint is also passed through Html.fromHtml, while the occupation hint further down is
        // set as a plain string.
        educationInput.hint = Html.fromHtml("Pilih $educationText", Html.FROM_HTML_MODE_LEGACY)
        var occupationText = "${registerConfig.registerOccupationLabel}"
        // Same fallback rule as education, but the fallback here is a fixed word instead of a
        // string resource.
        if (occupationText == "-" || occupationText.trim { it <= ' ' }.isEmpty()) {
            occupationText = "Pekerjaan"
        }
        var occupationHtml = occupationText
        if (registerConfig.registerOccupationRequired) {
            occupationHtml += " <font color='#FF3B30'>*</font>"
        }
        occupationLabel.text = Html.fromHtml(occupationHtml, Html.FROM_HTML_MODE_LEGACY)
        occupationInput.hint = "Pilih ".plus(occupationText)
        // The identity type and number labels always carry the asterisk with no config flag,
        // matching SubmitClickListener, which always validates both fields.
        identTypeLabel.text = Html.fromHtml(
            "${registerConfig.registerIdentTypeLabel}"
                    + " <font color='#FF3B30'>*</font>", Html.FROM_HTML_MODE_LEGACY
        )
        identNumberLabel.text = Html.fromHtml(
            "${registerConfig.registerIdentNumberLabel}"
                    + " <font color='#FF3B30'>*</font>", Html.FROM_HTML_MODE_LEGACY
        )
        identNumberInput.hint = "${registerConfig.registerIdentNumberLabel}"
        // The photo label only gets the asterisk when registerIdentPhotoRequired is set.
        var photoHtml = "${registerConfig.registerIdentPhotoLabel}"
        if (registerConfig.registerIdentPhotoRequired) {
            photoHtml += " <font color='#FF3B30'>*</font>"
        }
        identPhotoLabel.text = Html.fromHtml(photoHtml, Html.FROM_HTML_MODE_LEGACY)
        // These extra keys must match what the launching screen puts into the Intent; a missing
        // key leaves the field null.
        fullName = intent.getStringExtra("fullname")
        email = intent.getStringExtra("email")
        gender = intent.getStringExtra("gender")
        phone = intent.getStringExtra("phone")
        password = intent.getStringExtra("password")
    }

    /**
     * Handles two request codes: 101 from PhotoPermissionClickListener (camera, plus storage below
     * API 33) and 102 from CameraOptionClickListener (camera only).
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val context = this.activity
        if (requestCode == 101) {
            // Permissions that were not asked for count as granted
            val results: HashMap<String, Int> = object : HashMap<String, Int>() {
                init {
                    put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED)
                    // Storage is only tracked below API 33, the same condition
                    // PhotoPermissionClickListener uses when deciding to ask for it.
                    if (Build.VERSION.SDK_INT < 33) {
                        put(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            PackageManager.PERMISSION_GRANTED
                        )
                    }
                }
            }
            // Real results overwrite the defaults, so a permission left out of the request keeps
            // its pre-filled granted value; e.g. if only storage was asked and denied, CAMERA
            // stays granted, storage is denied and the toast is shown.
            for (i in permissions.indices) {
                results[permissions[i]] = grantResults[i]
            }
            // The map is pre-filled with CAMERA, so this lookup never returns null.
            val cameraGranted = results["android.permission.CAMERA"] == PackageManager.PERMISSION_GRANTED
            // On API 33 and above storage is not checked at all and counts as granted.
            val storageGranted =
                if (Build.VERSION.SDK_INT < 33) results["android.permission.READ_EXTERNAL_STORAGE"] == PackageManager.PERMISSION_GRANTED
                else true
            // Both must be granted to move on to the camera-or-gallery sheet; otherwise a short
            // toast is shown and nothing else happens.
            if (cameraGranted && storageGranted) {
                showImageSourceSheet()
                return
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.detil_buku_layanandetil_tidak_aktif),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (requestCode == 102) {
            // An empty result array, which a cancelled or interrupted request can produce, is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.detil_buku_layanandetil_tidak_aktif),
                    Toast.LENGTH_SHORT
                ).show()
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }
        // Requests with other codes, and the denied 101 case, reach only this super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The intent is launched through cameraLauncher so the photo reaches
     * ImageCaptureResultCallback; if no app can handle capture, the ActivityNotFoundException is
     * printed and the user sees no message.
     */
    fun openCamera() {
        try {
            val takePictureIntent = Intent("android.media.action.IMAGE_CAPTURE")
            cameraLauncher.launch(takePictureIntent)
        } catch (e1: ActivityNotFoundException) {
            e1.printStackTrace()
        }
    }

    // Lets the user choose between the camera and the gallery for the ID card photo
    fun showImageSourceSheet() {
        // A new sheet is built on each call and stored in bottomSheet, so the option listeners
        // always dismiss the one currently shown.
        val sheet = BottomSheetDialog(activity)
        bottomSheet = sheet
        sheet.setContentView(R.layout.opsi_layout_id_default)
        val cameraOption = sheet.findViewById<LinearLayout>(R.id.btnKamera)
        val galleryOption = sheet.findViewById<LinearLayout>(R.id.btnGaleri)
        // The !! operators rely on opsi_layout_id_default containing both btnKamera and btnGaleri.
        cameraOption!!.setOnClickListener(cameraOptionListener)
        galleryOption!!.setOnClickListener(galleryOptionListener)
        sheet.show()
    }

    // Opens the matching picker when one of the picker fields gains focus
    inner class FocusChangeListener : View.OnFocusChangeListener {
        /**
         * Calling performClick routes focus changes into the same click listeners, so reaching a
         * picker field by focus opens its dialog just as a tap does; losing focus does nothing.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (!hasFocus) return
            when (view.id) {
                R.id.inputPendidikan -> educationInput.performClick()
                R.id.inputTipeIdentitas -> identTypeInput.performClick()
                R.id.inputPekerjaan -> occupationInput.performClick()
                else -> {}
            }
        }
    }

    /**
     * Reveals the form behind the prompt overlay once the user confirms it.
     */
    inner class ShowFormClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            promptView.visibility = View.GONE
            formLayout.visibility = View.VISIBLE
        }
    }

    inner class LoginClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val loginIntent = Intent(activity, Login::class.java)
            // With FLAG_ACTIVITY_CLEAR_TOP, if Login is already in the task, the activities above
            // it, this one included, are finished and Login is brought to the front.
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(loginIntent)
        }
    }

    /**
     * The three picker listeners differ only in the config list shown and the EditText handed to
     * OptionPickerDialog along with it.
     */
    inner class EducationPickClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            OptionPickerDialog(
                activity,
                registerConfig.educations,
                educationInput
            ).create().show()
        }
    }

    inner class OccupationPickClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            OptionPickerDialog(
                activity,
                registerConfig.occupations,
                occupationInput
            ).create().show()
        }
    }

    inner class IdentityPickClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            OptionPickerDialog(
                activity,
                registerConfig.identities,
                identTypeInput
            ).create().show()
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request with code
     * 101, so onRequestPermissionsResult sees only those; if none are missing, the sheet opens
     * straight away.
     */
    inner class PhotoPermissionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val ungrantedPermissions = ArrayList<String>()
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add("android.permission.CAMERA")
                shouldShowRequestPermissionRationale("android.permission.CAMERA")
            }
            if (Build.VERSION.SDK_INT < 33 &&
                checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
            ) {
                ungrantedPermissions.add("android.permission.READ_EXTERNAL_STORAGE")
                shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")
            }
            if (ungrantedPermissions.size > 0) {
                requestPermissions(ungrantedPermissions.toTypedArray(), 101)
            } else {
                showImageSourceSheet()
            }
        }
    }

    /**
     * Runs in a fixed order: terms checkbox, then field rules, then body building, and each failed
     * check returns before anything is sent.
     */
    inner class SubmitClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val context = this@SignUpEx.activity
            if (!termsCheckBox.isChecked) {
                Toast.makeText(
                    context,
                    getString(R.string.sendReviewForm_Message_Agreement),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // A new validator is built on each click, so its rules always follow the current
            // config flags and do not pile up across clicks.
            val validation = AwesomeValidation(ValidationStyle.BASIC)
            if (registerConfig.registerEducationRequired) {
                // The pattern accepts any text with at least one non-whitespace character, so ""
                // and "   " fail while " SMA" passes.
                validation.addValidation(
                    educationInput,
                    "(?m)^\\s*\\S+[\\s\\S]*$",
                    getString(R.string.klaim_label_pendidikan)
                )
            }
            if (registerConfig.registerOccupationRequired) {
                validation.addValidation(
                    occupationInput,
                    "(?m)^\\s*\\S+[\\s\\S]*$",
                    getString(R.string.edit_profil_label_pekerjaan)
                )
            }
            // The identity type and number rules are added without any config check, so both
            // fields are always required.
            validation.addValidation(
                identTypeInput,
                "(?m)^\\s*\\S+[\\s\\S]*$",
                getString(R.string.registrasi_label_tipe_kartu_identitas)
            )
            validation.addValidation(
                identNumberInput,
                "(?m)^\\s*\\S+[\\s\\S]*$",
                getString(R.string.registrasi_label_nomor_kartu_identitas)
            )
            // validate returns false when any rule fails, and the click ends without building a
            // request.
            if (!validation.validate()) return
            // Three body shapes follow: photo selected with bytes read (with the id_card file
            // part), photo selected but no bytes, and no photo; the last two hold the same fields.
            if (photoSelected) {
                // Reads the image currently shown in identPhotoView from the config object; a null
                // result falls through to the branch that sends no photo.
                val photoBytes = registerConfig.getBytes(identPhotoView)
                if (photoBytes != null) {
                    val edu = educationInput.text.toString()
                    val occ = occupationInput.text.toString()
                    val nik = identNumberInput.text.toString()
                    val docType = identTypeInput.text.toString()
                    val mediaBody: MultipartBody
                    // Characters up to and including space are trimmed, so a phone of "  " counts
                    // as empty and the body is built without a phone field.
                    if (phone!!.trim { it <= ' ' }.isEmpty()) {
                        Log.d("[APP]", "HERE 2")
                        // The photo is sent as a file part named id_card with filename id_card.jpg
                        // and type image/jpeg; the text fields come first.
                        mediaBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", email!!)
                            .addFormDataPart("fullname", fullName!!)
                            .addFormDataPart("gender", gender!!)
                            .addFormDataPart("password", password!!)
                            .addFormDataPart("education", edu)
                            .addFormDataPart("occupation", occ)
                            .addFormDataPart("card_type", docType)
                            .addFormDataPart("card_number", nik)
                            .addFormDataPart(
                                "id_card",
                                "id_card.jpg",
                                RequestBody.create("image/jpeg".toMediaTypeOrNull(), photoBytes)
                            )
                            .build()
                    } else {
                        Log.d("[APP]", "HERE 1")
                        // Same body as above with the phone field placed after fullname.
                        mediaBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", email!!)
                            .addFormDataPart("fullname", fullName!!)
                            .addFormDataPart("phone", phone!!)
                            .addFormDataPart("gender", gender!!)
                            .addFormDataPart("password", password!!)
                            .addFormDataPart("education", edu)
                            .addFormDataPart("occupation", occ)
                            .addFormDataPart("card_type", docType)
                            .addFormDataPart("card_number", nik)
                            .addFormDataPart(
                                "id_card",
                                "id_card.jpg",
                                RequestBody.create("image/jpeg".toMediaTypeOrNull(), photoBytes)
                            )
                            .build()
                    }
                    submitRegistration(this@SignUpEx, mediaBody)
                } else {
                    // Photo bytes could not be read, so the body has no id_card part; the apply
                    // block adds phone only when it is non-null and not blank after trimming.
                    val body = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email", email!!)
                        .addFormDataPart("fullname", fullName!!)
                        .apply { if (!phone?.trim { it <= ' ' }.isNullOrEmpty()) addFormDataPart("phone", phone!!) }
                        .addFormDataPart("gender", gender!!)
                        .addFormDataPart("password", password!!)
                        .addFormDataPart("education", educationInput.text.toString())
                        .addFormDataPart("occupation", occupationInput.text.toString())
                        .addFormDataPart("card_type", identTypeInput.text.toString())
                        .addFormDataPart("card_number", identNumberInput.text.toString())
                        .build()
                    Log.d("[APP]", "HERE 3")
                    Log.d("[APP]", "education = " + educationInput.text.toString())
                    Log.d("[APP]", "occupation = " + occupationInput.text.toString())
                    Log.d("[APP]", "id type = " + identTypeInput.text.toString())
                    submitRegistration(this@SignUpEx, body)
                }
            } else {
                Log.d("[APP]", "education = " + educationInput.text.toString())
                Log.d("[APP]", "occupation = " + occupationInput.text.toString())
                // No photo was selected: same fields and phone rule as the branch with unreadable
                // bytes, with no id_card part.
                val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("email", email!!)
                    .addFormDataPart("fullname", fullName!!)
                    .apply { if (!phone?.trim { it <= ' ' }.isNullOrEmpty()) addFormDataPart("phone", phone!!) }
                    .addFormDataPart("gender", gender!!)
                    .addFormDataPart("password", password!!)
                    .addFormDataPart("education", educationInput.text.toString())
                    .addFormDataPart("occupation", occupationInput.text.toString())
                    .addFormDataPart("card_type", identTypeInput.text.toString())
                    .addFormDataPart("card_number", identNumberInput.text.toString())
                    .build()
                val idType = identTypeInput.text.toString()
                val idOccupation = occupationInput.text.toString()
                Log.d("[APP]", "id occupation = $idOccupation")
                Log.d("[APP]", "id type = $idType")
                // This logging runs only when no photo was selected. It gives the body's size alone,
                // as the body carries the user's personal data.
                var requestLog = StringBuilder("Request body: ")
                // contentLength can throw, so a failure is added to the log line instead and does
                // not stop the submit below.
                try {
                    requestLog.append(body.contentLength()).append(" bytes")
                } catch (ex: Exception) {
                    requestLog.append("Error reading body: ").append(ex.message)
                }
                Log.d("[APP]", requestLog.toString())
                submitRegistration(this@SignUpEx, body)
            }
        }
    }

    /**
     * The sheet is dismissed first; if the camera is not granted, a request with code 102 is made
     * and onRequestPermissionsResult opens the camera once it is granted.
     */
    inner class CameraOptionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            bottomSheet?.dismiss()
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@SignUpEx,
                    arrayOf("android.permission.CAMERA"),
                    102
                )
            } else {
                openCamera()
            }
        }
    }

    /**
     * Only acts while a sheet exists; the request limits the system picker to images, and the
     * choice goes to the ActivityResultHandler registered in onCreate.
     */
    inner class GalleryOptionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val sheet = bottomSheet
            if (sheet != null) {
                sheet.dismiss()
                val callingActivity = this@SignUpEx
                val galleryLauncherRef = callingActivity.galleryLauncher
                val requestBuilder = PickVisualMediaRequest.Builder()
                requestBuilder.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                val launcherRequest = requestBuilder.build()
                galleryLauncherRef.launch(launcherRequest)
            }
        }
    }

    /**
     * A privacy policy value of "-" means there is no link, and the click does nothing.
     */
    inner class PrivacyPolicyClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val privacyUrl = registerConfig.privacyPolicy
            if (privacyUrl != "-") {
                try {
                    // Opens the link in a Custom Tab with the toolbar in colorError; any exception
                    // from that path falls back to a plain ACTION_VIEW intent for the same URI.
                    val tabBuilder = CustomTabsIntent.Builder()
                    val tabColor = ContextCompat.getColor(activity, R.color.colorError)
                    val colorBuilder = CustomTabColorSchemeParams.Builder()
                    colorBuilder.setToolbarColor(tabColor)
                    tabBuilder.setDefaultColorSchemeParams(colorBuilder.build())
                    val tabIntent = tabBuilder.build()
                    tabIntent.intent.data = Uri.parse(privacyUrl)
                    ContextCompat.startActivity(activity, tabIntent.intent, tabIntent.startAnimationBundle)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                    startActivity(
                        Intent("android.intent.action.VIEW", Uri.parse(privacyUrl))
                    )
                }
            }
        }
    }

    /**
     * submitRegistration lives here and takes the activity as a parameter, so every field it
     * touches is reached through signUp.
     */
    companion object {
        const val defaultState = 0

        /**
         * Hides the form and shows the loading view with its message before posting, so the user
         * cannot submit again from the form while the request runs; the response is handled by
         * RegisterResponseCallback, which receives the same activity.
         */
        @JvmStatic
        fun submitRegistration(signUp: SignUpEx, body: MultipartBody) {
            signUp.formLayout.visibility = View.GONE
            signUp.loadingView.visibility = View.VISIBLE
            signUp.loadingMessage.text = signUp.getString(R.string.detil_komunitas_bottomsheet_kirim)
            Log.d("[APP]", "HIT SIGN UP EX")
            // The body goes to registerConfig.postMultipart together with the endpoint and
            // RegisterResponseCallback, with null passed as the last argument.
            signUp.registerConfig.postMultipart(
                "https://service.example/api/wl/simpleRegistration", body,
                RegisterResponseCallback(signUp), null
            )
        }
    }
}
