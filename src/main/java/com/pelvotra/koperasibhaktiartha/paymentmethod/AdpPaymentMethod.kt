/*
 * Shows payment methods as a two-level expandable list in a RecyclerView: a parent row for each
 * method and a child row for each of its detail entries. Parents and children share one flat list,
 * and each entry's type field picks the layout and holder. Tapping a parent's expand icon inserts
 * or removes child entries right after it, then redraws the whole list. Tapping a child row passes
 * its one detail entry to the screen, but only when the adapter's context is a FormPaymentBill.
 */
package com.pelvotra.koperasibhaktiartha.paymentmethod

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.paymentbill.FormPaymentBill

/**
 * The caller's list is changed in place by expand, collapse and setItem, so it always holds
 * exactly the rows on screen.
 */
class AdpPaymentMethod(context: Context, val list: MutableList<ColPaymentMethod>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    object Constants {
        const val PARENT = 0
        const val CHILD = 1
    }

    val mcontext = context

    override fun getItemViewType(position: Int): Int {
        // Any value other than PARENT gets the child layout in onCreateViewHolder.
        return list[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == Constants.PARENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.col_payment_method, parent, false)
            holder = GroupViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.col_payment_method_bank, parent, false)
            holder = ChildViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    /**
     * The click listener keeps the position it was bound with. Every expand and collapse calls
     * notifyDataSetChanged, which rebinds all rows, so those positions stay current.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataList = list[position]
        if (dataList.type == Constants.PARENT) {
            val holder = holder as GroupViewHolder
            holder.parentTV?.text = dataList.name
            holder.downIV?.setOnClickListener{
                expandOrCollapseParentItem(dataList, position)
            }
        } else {
            val holder = holder as ChildViewHolder
            // A child row carries exactly one detail method
            val method = dataList.detailMethod!!.first()
            holder.childTV?.text = method.name
            holder.childRemarks?.text = method.remarks
            Glide.with(mcontext)
                .load(method.photo)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(1))
                        .placeholder(R.drawable.ic_logo)
                        .error(
                            R.drawable.ic_logo
                        )
                )
                .into(holder.imgBnk!!)

            holder.lnrData!!.setOnClickListener {
                // Only a FormPaymentBill context gets the selection. In any other context, tapping
                // a child row does nothing.
                when(mcontext){
                    is FormPaymentBill -> {
                        mcontext.selData(method)
                    }
                }
            }
        }

    }

    private fun expandOrCollapseParentItem(item: ColPaymentMethod, position: Int) {
        if (item.isExpanded) {
            collapseParentRow(position)
        } else {
            expandParentRow(position)
        }
    }

    // Inserts one child row per detail method right after the parent row
    private fun expandParentRow(position: Int) {
        // The local copy moves forward once per child, so the children keep their order right
        // after the parent. For example, a parent at 2 with three details gets children at 3, 4
        // and 5.
        var position = position

        val dataList = list[position]
        val detailBank = dataList.detailMethod
        dataList.isExpanded = true

        if (dataList.type == Constants.PARENT) {
            // A parent must have a non-null detailMethod, or the !! throws.
            for (modelList in detailBank!!) {
                val dataList2 = ColPaymentMethod()
                dataList2.type = Constants.CHILD
                val det = ArrayList<ColPaymentMethod.DetailMethod>()
                det.add(modelList)

                dataList2.detailMethod = det
                list.add(++position, dataList2)
            }

            notifyDataSetChanged()

        }
    }

    // Removes the child rows that follow the parent row
    private fun collapseParentRow(position: Int) {
        val dataList = list[position]
        val modelLists = dataList.detailMethod
        dataList.isExpanded = false
        if (dataList.type == Constants.PARENT) {
            // Each pass removes the row at position + 1, once per detail entry. This assumes the
            // children still sit directly after the parent. For example, three details cause three
            // removals at index position + 1.
            for (modelList in modelLists!!) {
                list.removeAt(position + 1)
            }

            notifyDataSetChanged()
        }
    }
    /**
     * Appends the new rows at the end and announces them as a range starting at the old count. For
     * example, 5 rows plus 3 new ones notifies 3 rows inserted at index 5.
     */
    fun setItem(u: List<ColPaymentMethod>) {
        val i = this.itemCount
        this.list.addAll(u)
        this.notifyItemRangeInserted(i, u.size)
    }
    class GroupViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val parentTV: TextView? = row.findViewById(R.id.TvColPaymentMethod)
        val downIV: ImageView? = row.findViewById(R.id.ImgColPaymentMethodExpand)


    }

    class ChildViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val childTV: TextView? = row.findViewById(R.id.TvColPaymentMethodBankName)
        val childRemarks: TextView? = row.findViewById(R.id.TvColPaymentMethodBankSub)
        val imgBnk: ImageView? = row.findViewById(R.id.ImgColPaymentMethod)
        val lnrData: LinearLayout? = row.findViewById(R.id.LnrColPaymentMethodBank)
    }

    /**
     * The id is just the position, so it changes whenever rows are inserted or removed above.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
