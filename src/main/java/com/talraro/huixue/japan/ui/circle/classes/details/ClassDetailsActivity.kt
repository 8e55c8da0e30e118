/*
 * Two tabs for one class: tasks in an ExerciseFragment, and materials in a paged list, plus a
 * button that opens the member list. Material categories load once as a row of buttons. A tap on
 * one selects it, stores its id in resourceTypeId and loads page 1 for it, and code taps the first
 * button after the row is built. Paging goes through loadResources, which tags each request with
 * the category it was sent for and drops a reply whose category is no longer selected.
 * loadingResources keeps load-more from stacking requests.
 */
package com.talraro.huixue.japan.ui.circle.classes.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classes.details.resource.list.ResourceListAdapter
import app.data.request.ResourceTypeListRequest
import app.data.request.ResourcePageRequest
import app.data.request.resource.ResourceBean
import app.ui.circle.classes.details.exercise.ExerciseFragment
import app.ui.statusbar.StatusBarActivity
import app.util.ToastUtil
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.ui.circle.classes.member.ClassMemberListActivity

/** 班级: its tasks by type, its materials by category, and its members. */
class ClassDetailsActivity : StatusBarActivity() {

    companion object {
        private const val classIdKey = "intent_classId"
        private const val ringIdKey = "intent_ringId"
        private const val nameKey = "intent_name"

        fun start(context: Context, classId: Int, ringId: Int, name: String) {
            val intent = Intent(context, ClassDetailsActivity::class.java)
            intent.putExtra(classIdKey, classId)
            intent.putExtra(ringIdKey, ringId)
            intent.putExtra(nameKey, name)
            context.startActivity(intent)
        }
    }

    /**
     * Both ids fall back to 0 when the extra is missing. classId goes to the fragment and to every
     * request; ringId goes to the member list and to the page request.
     */
    private val classId by lazy { intent.getIntExtra(classIdKey, 0) }
    private val ringId by lazy { intent.getIntExtra(ringIdKey, 0) }
    /**
     * The id of the category last tapped, 0 before any tap. Replies for any other id are dropped.
     */
    private var resourceTypeId = 0
    /**
     * True from the start of a page request until its reply arrives; loadMoreResources does
     * nothing in the meantime.
     */
    private var loadingResources = false

    private val resourceAdapter = ResourceListAdapter(object : ResourceListAdapter.OnResourceActionListener {
        override fun onLoadMore() = loadMoreResources()

        override fun onItemClick(bean: ResourceBean, v: View) {
            // Hands the material's url to another app through an ACTION_VIEW intent.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
        }

        override fun getEmptyHint() = getString(R.string.class_resource_empty)
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classes_details_activity)
        setDarkStatusBar(true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(nameKey)
        findViewById<View>(R.id.btn_members).setOnClickListener { ClassMemberListActivity.start(this, ringId) }
        findViewById<View>(R.id.btn_tabTask).setOnClickListener { showTab(false) }
        findViewById<View>(R.id.btn_tabResource).setOnClickListener { showTab(true) }
        findViewById<RecyclerView>(R.id.rv_resources).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_resources).adapter = resourceAdapter
        // Only on a fresh start: after a recreate the fragment manager restores the fragment, and
        // replacing it here would build a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_exercise, ExerciseFragment.newInstance(classId)).commit()
        }
        // The tasks tab is shown first, whichever tab was showing before a recreate.
        showTab(false)
        loadResourceTypes()
    }

    private fun showTab(resource: Boolean) {
        findViewById<View>(R.id.fl_exercise).visibility = if (resource) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ll_resource).visibility = if (resource) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_tabTask).isSelected = !resource
        findViewById<View>(R.id.btn_tabResource).isSelected = resource
    }

    /** The categories of materials, the first one picked. */
    private fun loadResourceTypes() {
        // Runs once per onCreate. Its reply rebuilds the whole button row.
        ResourceTypeListRequest(classId).onSuccess { _, data, _ ->
            if (!data.isSuccess) return@onSuccess ToastUtil.show(data.message)
            val types = findViewById<LinearLayout>(R.id.ll_resourceTypes)
            types.removeAllViews()
            data.data.orEmpty().forEach { type ->
                val button = LayoutInflater.from(this).inflate(R.layout.classes_details_resource_type_item, types, false) as TextView
                button.text = type.name
                button.setOnClickListener {
                    // Each child is compared by identity with the tapped button, so only that
                    // button stays selected.
                    for (i in 0 until types.childCount) types.getChildAt(i).isSelected = types.getChildAt(i) == button
                    resourceTypeId = type.id
                    loadResources(1)
                }
                types.addView(button)
            }
            // Tapping the first button in code selects it and loads its first page. With no
            // categories there is no child 0, and nothing loads.
            types.getChildAt(0)?.performClick()
        }.onFailure { ToastUtil.show(it.message) }.withActivity(this).executePost()
    }

    private fun loadMoreResources() {
        // Asks for the page after the adapter's currentPage, for example page 2 right after page 1
        // loaded.
        if (!loadingResources) loadResources(resourceAdapter.currentPage + 1)
    }

    private fun loadResources(page: Int) {
        // Captured so the reply can tell whether another category was picked in the meantime.
        val typeId = resourceTypeId
        loadingResources = true
        ResourcePageRequest(ringId, classId, typeId, page).onSuccess { _, data, _ ->
            if (typeId != resourceTypeId) return@onSuccess
            loadingResources = false
            if (data.isSuccess) {
                // currentPage moves only on success, so a failed page N is asked for again as N on
                // the next load-more.
                resourceAdapter.currentPage = page
                resourceAdapter.updateItems(data.data.orEmpty(), page > 1)
            } else {
                ToastUtil.show(data.message)
                // Only a later page marks load-more as failed; a failed first page just shows the
                // message.
                if (page > 1) resourceAdapter.setMoreFailed()
            }
        }.onFailure {
            loadingResources = false
            ToastUtil.show(it.message)
            if (page > 1) resourceAdapter.setMoreFailed()
        }.withActivity(this).executePost()
    }
}
