/*
 * Handles the reply to DetailLoan's indexLoanTraspDetail request, which DetailLoan sends when
 * "TypeTrans" is "Trasp". Its handling matches DetailLoanTrajuObserver: it hides the progress bar,
 * then either replaces colData and calls setItem, or shows the reply's message in a red snackbar.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.R

import io.reactivex.observers.DisposableSingleObserver

class DetailLoanTraspObserver(private val loan: DetailLoan):DisposableSingleObserver<ColRespone>(){

    override fun onSuccess(response: ColRespone) {

        // The progress bar is hidden whatever the reply says.
        loan.findViewById<ProgressBar>(R.id.PbrDetailLoan)!!.visibility= View.GONE

        if(!response.isError){
            // A success reply without loanDetail leaves the list unchanged.
            loan.colData = response.loanDetail ?: return
            // colData is assigned before setItem, so the activity's field and the adapter receive
            // the same list.
            loan.adpLoanDetail!!.setItem(loan.colData)
        }else{
            // loan.snackbar is set before the CLOSE lambda can run, and the lambda dismisses it
            // through that field.
            loan.snackbar = Snackbar.make(loan.findViewById<CoordinatorLayout>(R.id.CrtDetailLoan)!!, "${response.message}", Snackbar.LENGTH_LONG).setAction("CLOSE") { loan.snackbar!!.dismiss() }
            val sbView = loan.snackbar!!.view
            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
            // The message is written into the snackbar's TextView again so that it can be turned
            // red.
            textView.setText(response.message)
            textView.setTextColor(Color.RED)
            loan.snackbar!!.show()
        }
    }
    override fun onError(e: Throwable) {
        loan.findViewById<ProgressBar>(R.id.PbrDetailLoan)!!.visibility= View.GONE
        // Errors only hide the progress bar and log under the "Splash" tag; nothing is shown to
        // the response.
        Log.e("Splash", "onError: " + e.message)
    }

}
