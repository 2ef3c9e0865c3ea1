/*
 * Lets the user pick a destination in a folder tree up to three levels deep and passes the choice
 * to OnDestinationChosenListener when they save. Top-level folders come from the view model's
 * photoFileList, keeping only entries with isFolder. A folder's children are not separate rows:
 * they are stored as a JSON array in its childrenJson and decoded with Gson when the folder is
 * opened. The field level (0, 1 or 2), together with firstLevelIndex and secondLevelIndex, records
 * the position. The item-click and back handlers move between levels by swapping the adapter's
 * list and the header views. Creating a folder inserts a new top-level row or rewrites the opened
 * parent's childrenJson, then waits for the view model's currentFileKey to report the matching key
 * before refreshing.
 */
package com.velvatra.folderpicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.allevan.photo.detail.PhotoDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.app.ui.RecognitionViewModel
import com.adapter.folder.FolderAdapter
import common.utils.kit.ClickUtils
import common.util.support.ToastHelper
import common.dialog.input.InputDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.database.bean.PhotoDaoBean as FolderItem

/**
 * Both constructor arguments are optional. type changes behaviour: with 2, folders load even when
 * the host is not PhotoDetailActivity and the titles say move; with 1, the save button dismisses
 * without calling the listener.
 */
class FolderPickerDialog(
    mContext: Context? = null,
    hostViewModel: RecognitionViewModel? = null,
    var type: Int = 0
) : BaseDialogFragment() {
    /**
     * Called only from the save button. If it is null, saving just dismisses.
     */
    var listener: OnDestinationChosenListener? = null
    // Without arguments (the system restoring the dialog) the host activity and its view model serve.
    private val context : Context? = mContext
    /**
     * Being lazy, the fallback to requireActivity runs on first access, so that access must come
     * after the fragment is attached or it throws.
     */
    val viewModel: RecognitionViewModel by lazy { hostViewModel ?: requireActivity().getViewModel() }
    /**
     * Falls back to the attached activity, so this throws if called before attach or after detach.
     */
    fun getHostContext(): Context {
        return context ?: requireActivity()
    }
    /**
     * The full list last delivered by photoFileList, including entries that are not folders.
     */
    var allFolders: List<FolderItem>? = null
    /**
     * Top-level folders shown at level 0. firstLevelIndex indexes into this list.
     */
    private var folders : MutableList<FolderItem> = ArrayList()
    /**
     * Subfolders of the opened top-level folder that have isFolder set. They are shown at level 1
     * and indexed by secondLevelIndex.
     */
    private var childFolders : MutableList<FolderItem> = ArrayList()
    /**
     * 0 means the top level, 1 means inside a top-level folder, and 2 means inside one of its
     * subfolders.
     */
    private var level = 0
    private var adapter: FolderAdapter? = null
    private var firstLevelIndex: Int = 0
    private var secondLevelIndex: Int = 0
    /**
     * Every decoded child of the opened top-level folder, folders or not. It is re-encoded whole
     * into the parent's childrenJson when a subfolder is added, so non-folder children are kept.
     */
    private var childDatas:MutableList<FolderItem> = ArrayList()
    /**
     * Every child of the chosen second-level folder, filled at level 2 and passed to the listener.
     */
    private var secondLevelChildren:MutableList<FolderItem> = ArrayList()
    /**
     * Created lazily by showFolderDialog and dismissed by the currentFileKey observers.
     */
    private var folderDialog : FolderSelectDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment reads the style when it builds its dialog, so it is set here in onCreate,
        // before that happens.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    private fun showFolderDialog() {
        // The loading dialog is created once and reused. It is shown before insert or update and
        // dismissed when the matching key arrives.
        if (folderDialog == null) {
            folderDialog = FolderSelectDialog(getHostContext(), 1)
        }
        folderDialog!!.show(childFragmentManager)
    }

    /**
     * When the host is not PhotoDetailActivity and type is not 2, nothing is queried, so folders
     * stays empty and saving only dismisses.
     */
    private fun loadFolders() {
        if(getHostContext() is PhotoDetailActivity || type == 2){
            //监听数据列表
            viewModel.photoFileList = MutableLiveData()
            // A new MutableLiveData is assigned first so the observer below attaches to the same
            // instance the query fills. LiveData hands its latest value to a newly active
            // observer, so a result set before observe still arrives.
            viewModel.queryFileList()
            viewModel.photoFileList.observe(this, Observer { it ->
                onFoldersLoaded(it)
            })
        }
    }

    /**
     * Called by BaseDialogFragment with the inflated view. Setup runs here because every step uses
     * requireView.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }
    private fun setupViews() {
        // The lists start empty because onFoldersLoaded appends to folders rather than replacing
        // it.
        folders  = ArrayList()
        childFolders  = ArrayList()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this::onCloseClick)
        // The adapter is created before loadFolders because onFoldersLoaded dereferences it with
        // !!.
        adapter = FolderAdapter(getHostContext())
        loadFolders()
        if(type == 2){
            requireView().findViewById<TextView>(R.id.tv_title).setText("移动至所有文档")
        }
        /**
         * 新建文件夹
         */
        val newMoveFolderView = requireView().findViewById<TextView>(R.id.tv_new_create)
        // Creates a folder at the current level. At level 2 this view is disabled, and the confirm
        // handler has no branch for that level either.
        ClickUtils.setOnSingleClickListener(newMoveFolderView, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                val inputDialog = InputDialog(getHostContext() as Activity, "新建文件夹", "新建文件夹")
                inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                    @SuppressLint("SuspiciousIndentation")
                    override fun onConfirm(content: String) {
                        // Only a zero-length name is rejected. A name of spaces passes.
                        if(content.length == 0){
                            ToastHelper.show("文件夹名称不能为空")
                        }else{
                            if( getHostContext() is PhotoDetailActivity || type == 2){
                                // At level 0 a new top-level row is inserted. fileId comes from
                                // the current time in milliseconds. The empty childrenJson makes
                                // the folder open with no children.
                                if(level == 0){
                                    val entityData = FolderItem()
                                    entityData.isFolder = true
                                    entityData.name = content
                                    entityData.fileId = System.currentTimeMillis()
                                    entityData.depth = 0
                                    entityData.childrenJson = ""
                                    showFolderDialog()
                                    viewModel.insertFile(entityData,"dialog_insert")
                                    // When the insert key arrives, folders is cleared before
                                    // reloading, because onFoldersLoaded appends and would
                                    // otherwise list every folder twice.
                                    viewModel.currentFileKey.observe(this@FolderPickerDialog, Observer { it ->
                                        if (it == "dialog_insert") {
                                            folders = ArrayList()
                                            loadFolders()
                                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                                            folderDialog?.dismiss()
                                        }
                                    })
                                }else if(level == 1){
                                    val childData = FolderItem()
                                    childData.isFolder = true
                                    childData.name = content
                                    childData.fileId = System.currentTimeMillis()
                                    childData.depth = 1
                                    childFolders.add(childData)
                                    childDatas.add(childData)
                                    val childJson = Gson().toJson(childDatas)
                                    folders[firstLevelIndex].childrenJson = childJson
                                    showFolderDialog()
                                    viewModel.updateFile(folders[firstLevelIndex],"dialog_update")
                                    viewModel.currentFileKey.observe(this@FolderPickerDialog, Observer { it ->
                                        if (it == "dialog_update") {
                                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                                            // Redraws the current list so the appended subfolder
                                            // appears.
                                            adapter!!.notifyDataSetChanged()
                                            folderDialog?.dismiss()
                                        }
                                    })
                                }
                            }
                        }
                    }
                })
                inputDialog.show()
            }
        })
        /**
         * 保存文档
         */
        val saveFileView = requireView().findViewById<TextView>(R.id.tv_save)
        ClickUtils.setOnSingleClickListener(saveFileView, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                // Nothing is reported with type 1 or when no top-level folder exists. The first
                // argument is the depth of folders[firstLevelIndex], and the remaining state lets
                // the receiver locate the target at any level.
                if(type != 1 && folders.size >= 1){
                    listener?.onDestinationChosen(folders[firstLevelIndex].depth!!,folders,level,firstLevelIndex,secondLevelIndex,childDatas,secondLevelChildren)
                }
                dismiss()
            }
        })
        /**
         * 返回上一级
         */
        val backLevelView = requireView().findViewById<TextView>(R.id.tv_back_level)
        ClickUtils.setOnSingleClickListener(backLevelView, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                // Back only acts at levels 1 and 2, restoring the header and list of the level
                // above. At level 0 the tap does nothing.
                when(level){
                    1->{
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'所有文档'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text = ""
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                        if(folders.size > 0){
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                            adapter!!.setNewInstance(folders)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                        }
                        level  = 0
                    }
                    2->{
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        // The title and tip are rebuilt from folders[firstLevelIndex], which is
                        // still the folder opened at level 0.
                        requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + folders[firstLevelIndex].name + "'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text = "${folders[firstLevelIndex].name}"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.GONE
                        if(childFolders.size > 0){
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                            adapter!!.setNewInstance(childFolders)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                        }
                        level  = 1
                    }
                }
            }
        })
        // Item taps are routed through onItemClick, which reads level to decide what the position
        // means.
        adapter!!.setOnItemClickListener(this::onItemClick)
    }
    /**
     * The parameter shadows the field, so this.folders is the shown list. A null result changes
     * nothing.
     */
    private fun onFoldersLoaded(folders: List<FolderItem>?) {
        if (folders != null) {
            allFolders = folders
            for (i in folders.indices) {
                // Only entries with isFolder become rows. Everything stays in allFolders.
                if(folders[i].isFolder){
                    this.folders.add(folders[i])
                }
            }
            adapter!!.setNewInstance(this.folders)
            if(this.folders.size > 0){
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                // The adapter is attached to the RecyclerView only once there is at least one
                // folder to show.
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setAdapter(adapter)
            }
        }
    }
    private fun onCloseClick(view: View) {
        dismiss()
    }


    /**
     * i is a position in whichever list the adapter currently holds: folders at level 0,
     * childFolders at level 1. Nothing happens while there are no top-level folders.
     */
    private fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        if(folders.size > 0){
            when(level){
                0->{
                    // The opened index and the new level are recorded before the list is swapped,
                    // so the back and save handlers see them.
                    firstLevelIndex = i
                    level = 1
                    requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + folders[i].name + "'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = "${folders[i].name}"
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    //加载子文夹
                    childFolders = ArrayList()
                    childDatas = ArrayList()
                    // At level 0, i indexes folders. Subfolders live only as JSON in the parent's
                    // childrenJson. The list view keeps just the entries with isFolder, while
                    // childDatas keeps every decoded child. If the JSON is null or empty,
                    // childDatas stays empty.
                    if (!folders[i].childrenJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<FolderItem>>() {}.type
                        val childrens:MutableList<FolderItem> = Gson().fromJson(folders[i].childrenJson, type)
                        for (i in childrens.indices) {
                            if(childrens[i].isFolder!!){
                                childFolders.add(childrens[i])
                            }
                        }
                        // childDatas becomes the decoded list itself, not a copy of the filtered
                        // rows.
                        childDatas = childrens
                    }
                    if(childFolders.size > 0){
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                    }else{
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    // Opening a folder with no subfolders still leaves the adapter on the empty
                    // childFolders and shows the empty view.
                    adapter!!.setNewInstance(childFolders)
                }
                // Here i indexes childFolders. The title says move when type is 2 and save
                // otherwise.
                1->{
                    secondLevelIndex = i
                    level = 2
                    // Folder creation is disabled at the deepest level, so the tree never goes
                    // beyond three levels.
                    requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档${if(type == 2) "移动" else "保存"}至'" + folders[firstLevelIndex].name + ">" +  childFolders[secondLevelIndex].name + '\''
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = "${folders[firstLevelIndex].name}"
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).text = "${childFolders[secondLevelIndex].name}"
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                    // secondLevelChildren takes every child of the chosen second-level folder, folder
                    // or not. The list stays hidden at level 2, so nothing is shown for them.
                    secondLevelChildren = ArrayList()
                    if (!childFolders[i].childrenJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<FolderItem>>() {}.type
                        val childrens:MutableList<FolderItem> = Gson().fromJson(childFolders[i].childrenJson, type)
                        for (i in childrens.indices) {
                            secondLevelChildren.add(childrens[i])
                        }
                    }
                }

                else->{
                    requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * BaseDialogFragment inflates this layout before calling initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_folder_picker
    }
    override fun onDestroyView() {
        super.onDestroyView() // 调用父类的onDestroyView方法
    }
    /**
     * Parameters in order: the depth of the chosen top-level folder, the top-level list, the level
     * reached, the two indices, all children of the opened top-level folder, and all children of
     * the chosen subfolder.
     */
    interface OnDestinationChosenListener {
        fun onDestinationChosen(type:Int,folderDirs:MutableList<FolderItem>,
                                level: Int,
                                firstLevelIndex: Int,
                                secondLevelIndex: Int,
                                childDatas:MutableList<FolderItem>,
                                nowChildrenDatas:MutableList<FolderItem>)
    }

}
