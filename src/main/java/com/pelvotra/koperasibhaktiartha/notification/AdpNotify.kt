/*
 * Shows notification rows in a RecyclerView and keeps its own list of rows in step with the screen
 * through targeted insert, remove and move notifications. The adapter copies the list it is given,
 * so later changes to the caller's list do not reach it. Callers add pages with setItem, empty the
 * list with removeAllData, or bring it to a target list with animateTo, which runs removals, then
 * additions, then moves. Row clicks go to the fragment passed in.
 */
package com.pelvotra.koperasibhaktiartha.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelvotra.koperasibhaktiartha.R

class AdpNotify(items: ArrayList<ColNotify.Data>, private val mcontext: Context, private val mfragment: Fragment) : RecyclerView.Adapter<AdpNotify.MyViewHolder>() {

    /**
     * The copy means the adapter owns its rows, so the caller can replace or clear its own list
     * without changing what is shown.
     */
    private var items: ArrayList<ColNotify.Data>? = ArrayList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.col_notification, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val coldata = items!![position]

        holder.tvDesc.text = coldata.description
        holder.tvDate.text = coldata.createAt
        holder.tvTittle.text = coldata.title

        // A statusRead of 0 gets the grey background; 1, any other number, or null gets white.
        when(coldata.statusRead){
            0 -> holder.lnrData.setBackgroundResource(R.color.grey_200)
            else -> holder.lnrData.setBackgroundResource(R.color.white)
        }

        // Only a FrgNotification host reacts to a click; any other fragment type ignores it.
        holder.lnrData.setOnClickListener {
            when(mfragment){
                is FrgNotification -> mfragment.selData(coldata)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val lnrData: LinearLayout = view.findViewById(R.id.LnrColNotification)

        var tvDesc:  TextView = view.findViewById(R.id.TvColNotificationDescription)
        var tvDate: TextView = view.findViewById(R.id.TvColNotificationDate)
        var tvTittle: TextView = view.findViewById(R.id.TvColNotificationTittle)

    }

    /**
     * The order matters: removals shrink the list first, additions then insert each new model at
     * its target index, and moves put the remaining rows into the target order.
     */
    fun animateTo(models: List<ColNotify.Data>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }


    private fun applyAndAnimateRemovals(newModels: List<ColNotify.Data>) {
        // Walking backward keeps the indices of rows not yet checked valid after each removeAt.
        for (i in items!!.indices.reversed()) {
            val model = items!![i]
            // Data does not override equals, so contains and indexOf match only the same instance,
            // not a copy with equal fields.
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    private fun applyAndAnimateAdditions(newModels: List<ColNotify.Data>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            if (!items!!.contains(model)) {
                addItem(i, model)
            }
            i++
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<ColNotify.Data>) {
        // For example, with items [A, B] and target [B, A]: at toPosition 1, A is found at 0 and
        // moved to 1, giving [B, A]; at toPosition 0, B is already at 0 and is skipped.
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = items!!.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }


    private fun removeItem(position: Int): ColNotify.Data {
        val model = items!!.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    fun addItem(position: Int, model: ColNotify.Data) {
        items!!.add(position, model)
        notifyItemInserted(position)
    }

    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = items!!.removeAt(fromPosition)
        items!!.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setItem(u: List<ColNotify.Data>) {
        // New rows go to the end; with 10 rows shown and 5 new ones, positions 10 to 14 are
        // reported as inserted.
        val initPos = itemCount
        items!!.addAll(u)
        notifyItemRangeInserted(initPos, u.size)
    }

    fun removeAllData() {
        items!!.clear()
        // Every position may have changed, so a full refresh is reported instead of a range.
        notifyDataSetChanged()
    }

}
