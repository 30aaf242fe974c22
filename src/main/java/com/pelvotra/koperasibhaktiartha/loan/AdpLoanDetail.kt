/*
 * Shows the payment rows of one loan in a RecyclerView. onCreateViewHolder inflates
 * col_payment_bill, and onBindViewHolder copies one ColLoanDetail into the row's text views and
 * sends a tap on the row back to the owning DetailLoan through selDataInvoice. The adapter keeps
 * its own list, so new rows arrive only through setItem, which appends them and reports the
 * inserted range.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotra.koperasibhaktiartha.R

/**
 * Payment history rows of one loan; a tap opens the row's invoice.
 */
class AdpLoanDetail(items: ArrayList<ColLoanDetail>, private val detailLoan: DetailLoan) :
        RecyclerView.Adapter<AdpLoanDetail.MyViewHolder>() {
    /**
     * Copies the constructor's list, so appending here never changes the caller's list, and the
     * caller's later changes never reach the adapter.
     */
    private var items = ArrayList(items)

    /**
     * Finds each row view once per holder, so binding only assigns text.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lnrData: LinearLayout = view.findViewById(R.id.LnrColPaymentBill)
        var tvDesc: TextView = view.findViewById(R.id.TvColPaymentBillDesc)
        var tvDate: TextView = view.findViewById(R.id.TvColPaymentBillDate)
        var tvStatus: TextView = view.findViewById(R.id.TvColPaymentBillStatus)
        var tvbayar: TextView = view.findViewById(R.id.TvColPaymentBillTotal)
        var tvBank: TextView = view.findViewById(R.id.TvColPaymentBillBank)
        var tvRek: TextView = view.findViewById(R.id.TvColPaymentBillRek)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.col_payment_bill, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]
        holder.tvDesc.text = item.description
        holder.tvDate.text = item.tgby
        holder.tvStatus.text = item.status
        holder.tvBank.text = item.byrdari
        holder.tvRek.text = item.metodebayar
        // The amount is shown as the server field gives it, after a "Rp " prefix; no formatting
        // happens here.
        holder.tvbayar.text = "Rp " + item.totalbayarrp
        // The listener is set again on each bind, so a recycled holder reports the item it shows
        // now.
        holder.lnrData.setOnClickListener { detailLoan.selDataInvoice(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Appends without clearing. With 3 rows and 2 new ones, initPos is 3 and positions 3 and 4 are
     * announced. An empty list announces a range of size zero.
     */
    fun setItem(u: List<ColLoanDetail>) {
        val initPos = itemCount
        items.addAll(u)
        notifyItemRangeInserted(initPos, u.size)
    }
}
