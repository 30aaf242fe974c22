/*
 * Shows payment bill records in a RecyclerView, filling each col_payment_bill row from a Data item
 * and passing row and invoice taps to the hosting fragment when it is a FrgPaymentBill. The
 * adapter keeps its own list. animateTo brings that list in line with a new one in three passes:
 * removals, then additions, then moves. Each pass reports every single change so RecyclerView can
 * animate it. setItem adds items to the end, and removeAllData clears the list.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.paymentbill.ColPaymentBill.Data

class AdpPaymentBill(items: ArrayList<Data>, private val context: Context, private val fragment: Fragment) :
        RecyclerView.Adapter<AdpPaymentBill.MyViewHolder>() {
    /**
     * ArrayList(items) makes a copy, so later edits here do not change the caller's list.
     */
    private var items: ArrayList<Data>? = ArrayList(items)

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lnrData: LinearLayout = view.findViewById(R.id.LnrColPaymentBill)
        var tvDesc: TextView = view.findViewById(R.id.TvColPaymentBillDesc)
        var tvDate: TextView = view.findViewById(R.id.TvColPaymentBillDate)
        var tvStatus: TextView = view.findViewById(R.id.TvColPaymentBillStatus)
        var tvbayar: TextView = view.findViewById(R.id.TvColPaymentBillTotal)
        var tvActConf: TextView = view.findViewById(R.id.TvColPaymentBillKonfirmasi)
        var tvBank: TextView = view.findViewById(R.id.TvColPaymentBillBank)
        var tvRek: TextView = view.findViewById(R.id.TvColPaymentBillRek)
        var tvInvoice: TextView = view.findViewById(R.id.TvColPaymentBillInvoice)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.col_payment_bill, parent, false)

        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items!![position]
        holder.tvDesc.text = item.description
        holder.tvDate.text = item.tgby
        holder.tvStatus.text = item.status
        // byrdari, metodebayar and totalbayarrp must be non-null, because the !! on them throws on
        // null.
        holder.tvBank.text = item.byrdari!!
        holder.tvRek.text = item.metodebayar!!
        holder.tvbayar.text = "Rp " + item.totalbayarrp!!
        // The confirm action shows only while nbuk is null or empty.
        if (item.nbuk.isNullOrEmpty()){
            holder.tvActConf.visibility = View.VISIBLE
        } else {
            holder.tvActConf.visibility = View.GONE
        }

        holder.lnrData.setOnClickListener {
            // Taps do nothing when the host fragment is not a FrgPaymentBill.
            if (fragment is FrgPaymentBill) fragment.selData(item)
        }
        holder.tvInvoice.setOnClickListener {
            if (fragment is FrgPaymentBill) fragment.selDataInvoice(item)
        }

    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    // fungsi untuk mengatasi matrial post filter
    fun animateTo(models: List<Data>) {
        // The removals come first, so the indices used by additions and moves refer to the reduced
        // list. For example, with [A,B,C] and new [C,A], the removals step gives [A,C]. No
        // additions are needed. The moves step shifts A from 0 to 1, which gives [C,A].
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }

    // fungsi utuk mengatasi matrial post filter
    private fun applyAndAnimateRemovals(newModels: List<Data>) {
        // Walking backwards means each removeAt leaves the indices still to visit unchanged.
        for (i in items!!.indices.reversed()) {
            val model = items!![i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    // fungsi untuk mengatasi matrial post filter
    private fun applyAndAnimateAdditions(newModels: List<Data>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            // contains matches by Data equality, so an equal item already present is not added
            // again.
            if (!items!!.contains(model)) {
                addItem(i, model)
            }
            i++
        }
    }

    // fungsi untuk mengatasi matrial post filter
    private fun applyAndAnimateMovedItems(newModels: List<Data>) {
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = items!!.indexOf(model)
            // fromPosition is -1 when the model is absent, and then no move is made.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

    // fungsi untuk mengatasi matrial post filter
    private fun removeItem(position: Int): Data {
        val model = items!!.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    // fungsi untuk mengatasi matrial post filter
    fun addItem(position: Int, model: Data) {
        items!!.add(position, model)
        notifyItemInserted(position)
    }

    // fungsi untuk mengatasi matrial post filter
    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = items!!.removeAt(fromPosition)
        items!!.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    // fungsi untuk mengatasi matrial post filter
    fun setItem(u: List<Data>) {
        // The old item count is the first new index, so 3 items plus 2 new ones report the range
        // from 3 with length 2.
        val initPos = itemCount
        items!!.addAll(u)
        notifyItemRangeInserted(initPos, u.size)
    }

    fun removeAllData() {
        items!!.clear()
        // Every row is gone, so the whole set is reported as changed rather than each removal one
        // by one.
        notifyDataSetChanged()
    }
}
