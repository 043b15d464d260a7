/*
 * Stand-in for the payment SDK the VIP centre pays through (not served here): every payment answers
 * unpaid. Only a test's own call to answerForTest sets another answer.
 */
package billing

import androidx.annotation.VisibleForTesting

object BillingService {
    private var paid = false

    /** 仅供测试：之后的支付都回答 [paid] */
    @VisibleForTesting
    fun answerForTest(paid: Boolean) {
        this.paid = paid
    }

    /** 用下单返回的支付参数付款，回调是否已支付 */
    fun pay(payInfo: String?, onResult: (paid: Boolean) -> Unit) {
        onResult(paid)
    }
}
