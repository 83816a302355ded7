/*
 * Backs an upload tab that moves route data between the activity's uploadViewModel and a
 * search-form layout. onPrepareUi copies the title, description, category, photos, details and
 * duration into the views, and onSetupUi writes the title, description and category back.
 * onViewCreated must run first, because it creates both adapters and registers the listeners that
 * the detail edit and delete dialogs report to by request key. New photos arrive through an
 * activity-result launcher, while removals edit the gallery adapter's list directly.
 */
package app.ui.callbacks

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.gallery.PhotoGalleryAdapter
import app.gallery.RouteDetailsAdapter
import app.map.tile.AppUtils
import app.mapdb.WorkspaceFiles
import app.ui.dialog.TitleDescriptionDialogFragment
import app.ui.dialog.report.ButtonDialogFragment
import shared.utils.CommonUtils
import app.view.binding.SearchFormBinding
import com.at.prironor.R
import com.at.prironor.activity.UploadRouteActivity
import com.at.prironor.model.entity.Route
import java.io.File

class RouteListFragment : UploadRouteActivity.BaseRouteTabFragment(0),
    PhotoGalleryAdapter.PhotoGalleryListener,
    RouteDetailsAdapter.RouteDetailListener {

    companion object {
        const val DEFAULT_CODE = 0

    }
    /**
     * Set on each add click and left for the result callback to read; reading it before the first
     * add throws, since it is lateinit.
     */
    lateinit var tmpPhotoFile: File
    lateinit var routeDetailsAdapter: RouteDetailsAdapter
    lateinit var photosGalleryAdapter: PhotoGalleryAdapter

    override fun onAddClicked() {

            // The name is fixed, so each add reuses one path in the internal temp directory.
            tmpPhotoFile = File(WorkspaceFiles.internalTempDirectory(requireContext()), "photo.jpg")

            // Any earlier photo at that path is deleted so it cannot be mistaken for the new one;
            // if the delete fails, this is only logged and the launch still goes ahead.
            if (tmpPhotoFile.exists()) {
                if (!tmpPhotoFile.delete()) {
                    Log.e(RouteListFragment::class.java.name, "Unable to delete photo")

                }
            }

            val intent = AppUtils.createShareChooser(context, tmpPhotoFile)

            // A null chooser intent shows a toast instead of launching anything.
            intent?.let { photoPickerLauncher.launch(intent) }
                ?: Toast.makeText(requireContext(), R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found,
                Toast.LENGTH_LONG).show()

    }
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {

        println("onImageMoved from $fromPosition to $toPosition")

    }

    /**
     * Needs onViewCreated to have run, since ui and both adapters are lateinit; a host that is not
     * UploadRouteActivity leaves every view unchanged.
     */
    override fun onPrepareUi() {
        val activity = getActivity() as? UploadRouteActivity

        activity?.let {
            ui.noteInput.setText(activity.uploadViewModel.route.title)
            ui.fromInput.setText(activity.uploadViewModel.route.description )
            activity.uploadViewModel.route.activityCategory?.let { category ->
                ui.searchInput.setText(getString(category.stringResourceId), false)
                // The category object is stored in the view's tag so onSetupUi can read it back
                // without matching the displayed string.
                ui.searchInput.tag=category
            }

            photosGalleryAdapter.photoUrls = activity.uploadViewModel.route.photosUrls
            photosGalleryAdapter.notifyDataSetChanged()
            // The touch helper is attached again after the list is replaced, as onItemRemoved also
            // does.
            photosGalleryAdapter.attachTouchHelper()

            routeDetailsAdapter.details=activity.uploadViewModel.route.details
            routeDetailsAdapter.notifyDataSetChanged()
            showDuration(it)
        }

    }

    override fun onSetupUi() {
        val activity=getActivity() as? UploadRouteActivity
        // A category is written back only when the tag holds a Route.ActivityCategory, so with no
        // selection the model keeps its previous category.
        activity?.let{ it ->
            (ui.searchInput.tag as? Route.ActivityCategory)?.let{ category->
                it.uploadViewModel.route.activityCategory=category
            }
            it.uploadViewModel.route.title=ui.noteInput.text.toString()
            it.uploadViewModel.route.description=ui.fromInput.text.toString()
        }


    }
    // Picks the next free index after the existing "photo-N" files
    fun newPhotoFile(): File {
        val photoDir = WorkspaceFiles.tempDirectory(getActivity())
        val dir = File(photoDir, "route-photos")
        dir.mkdirs()

        // Example: files photo-0.jpg and photo-3.jpg give maxId 4 in either listing order, and so
        // photo-4.jpg; an empty or unreadable directory gives photo-0.jpg.
        var maxId = 0
        dir.listFiles()?.forEach { file ->
            val fileSegments = file.nameWithoutExtension.split("-")

            // Names without a dash have no second segment and are skipped; a second segment that
            // is not an integer makes toInt throw.
            fileSegments.getOrNull(1)?.also { fileIndex ->

                val id = fileIndex.toInt()
                // Setting maxId to id + 1 keeps it one past the largest index seen so far.
                if (id >= maxId) {
                    maxId = id + 1
                }
            }
        }

        val photoFilename = "photo-$maxId.jpg"
        return File(dir, photoFilename)
    }
    fun showDuration(activity: UploadRouteActivity) {
        // With no duration, the duration field keeps whatever text it had.
        activity.uploadViewModel.route.duration?.let {

            ui.toInput.setText(
                CommonUtils.formatDuration(
                    activity, it.toDouble(), false, 2
                )
            )

        }
    }

    /**
     * Registered in a property initializer so the registration happens while the fragment is
     * created, which the Activity Result API requires before the fragment is started.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            PhotoPickResultCallback(this)
        )

    lateinit var ui: SearchFormBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        ui = SearchFormBinding.inflate(inflater, container, false)
        return ui.root
    }

    override fun onDetailClick(position: Int) {

        val context = requireContext()
        val params = Bundle()
        val fragmentManager = childFragmentManager



        params.putString(
            "EXTRA_TITLE",
            context.getString(R.string.upload_route_activity_delete_detail_confirmation_dialog_title)
        )
        params.putString(
            "EXTRA_MESSAGE",
            context.getString(R.string.upload_route_activity_delete_detail_confirmation_dialog_message)
        )

        params.putString(
            "EXTRA_POSITIVE_BUTTON_TITLE",
            context.getString(R.string.common_delete)
        )
        params.putString(
            "EXTRA_NEGATIVE_BUTTON_TITLE",
            context.getString(R.string.common_cancel)
        )

        // The position goes into EXTRA_DATA so the deletion listener knows which detail was
        // confirmed; the show tag matches the request key registered in onViewCreated.
        val extraArguments = bundleOf("route-detail-position" to position)
        params.putBundle("EXTRA_DATA", extraArguments)


        ButtonDialogFragment().also {
            it.arguments = params
        }.show(fragmentManager, "ROUTE_DETAIL_DELETION_CONFIRMATION_DIALOG")




    }

    override fun onDetailMenuClick(position:Int ){
        // Focus is cleared first so any field being edited loses focus before the dialog opens.
        getActivity()?.currentFocus?.clearFocus()
        val detail=routeDetailsAdapter.details[position]
        val editStepDialogTitle = getString(R.string.upload_route_activity_step_edition_dialog_title)
        val title = detail.title
        // At most 70 characters for the step title; -1 would be sent only if this were null.
        val titleMaxLength: Int? = 70
        val description =detail.description
        val extraArguments = bundleOf("route-detail-position" to position)
        TitleDescriptionDialogFragment().also {
            it.arguments = Bundle(5).apply {
                putString("EXTRA_DIALOG_TITLE", editStepDialogTitle)
                putString("EXTRA_DIALOG_MESSAGE", null)
                putString("EXTRA_TITLE", title)
                putInt("EXTRA_TITLE_MAX_LENGTH", titleMaxLength ?: -1)
                putString("EXTRA_DESCRIPTION", description)
                putBundle("EXTRA_EXTRA_ARGUMENTS", extraArguments)
            }
        }.show(childFragmentManager, "EDIT_ROUTE_DETAIL_DIALOG")
    }


    @SuppressLint("ClickableViewAccessibility")


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An unchecked cast, so the host must be UploadRouteActivity or this throws
        // ClassCastException.
        val activity=getActivity() as UploadRouteActivity
        // Dialog results
        childFragmentManager.setFragmentResultListener(
            "DURATION_PICKER_DIALOG", this,
            DurationResultListener(activity,this)
        )
        // The edit and delete listeners are keyed by the same strings used as tags when those
        // dialogs are shown.
        childFragmentManager.setFragmentResultListener(
            "NEW_ROUTE_DETAIL_DIALOG", this,
            RouteDetailAddListener(this)
        )
        childFragmentManager.setFragmentResultListener(
            "EDIT_ROUTE_DETAIL_DIALOG", this,
            RouteDetailEditListener(this)
        )
        childFragmentManager.setFragmentResultListener(
            "ROUTE_DETAIL_DELETION_CONFIRMATION_DIALOG", this,
            RouteDetailDeleteListener(this)
        )



        // Route category
        run {
            // Labels follow the enum's values() order, so a list position maps to the category at
            // that index.
            val categories = ArrayList<String>()

            for (category in Route.ActivityCategory.values()) {
                categories.add(requireContext().getString(category.stringResourceId))
            }

            val categoriesAdapter= ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_1, categories
            )

            ui.searchInput.setAdapter(categoriesAdapter)

            ui.searchInput.onItemClickListener = RouteCategoryItemClickListener(this)

        }
        // The adapters are created here, which is why onPrepareUi and the click callbacks must
        // come after this method.
        routeDetailsAdapter = RouteDetailsAdapter(requireActivity(), ui.resultList, this)
        ui.resultList.adapter=routeDetailsAdapter
        ui.resultList.layoutManager = LinearLayoutManager(
            requireActivity(), LinearLayoutManager.VERTICAL, false
        )
        // With no item animator, the full-list refreshes from notifyDataSetChanged are not
        // animated.
        ui.resultList.itemAnimator = null
        // Photos
        run{


            val route=activity.uploadViewModel.route
            val s= activity.kmlFileSource
            photosGalleryAdapter = PhotoGalleryAdapter(
                ui.suggestionList,
                route.photosUrls,
                72,
                72,
                8,
                s,
                true,
                true,
                true,
                10,
                2
            )


            photosGalleryAdapter.listener=this

            with(ui.suggestionList) {
                adapter = photosGalleryAdapter
            }
            // The touch helper is attached only when photos exist; onPrepareUi and onItemRemoved
            // attach it again later.
            if (route.photosUrls.isNotEmpty())
                photosGalleryAdapter.attachTouchHelper()
        }

        // Duration
        ui.toInput.apply {
            // The soft keyboard stays hidden on focus, and touches are handled by
            // DurationPickerTouchListener instead.
            showSoftInputOnFocus = false
            setOnTouchListener(DurationPickerTouchListener(this@RouteListFragment))
        }
        // Route details
        ui.filterChip.setOnClickListener(NewRouteDetailClickListener(this))


    }

    override fun onItemRemoved(position: Int) {

        // The photo is removed from the adapter's list in place, then the whole gallery is
        // refreshed and the touch helper attached again.
        photosGalleryAdapter.photoUrls.removeAt(position)
        photosGalleryAdapter.notifyDataSetChanged()
        photosGalleryAdapter.attachTouchHelper()
    }

}
