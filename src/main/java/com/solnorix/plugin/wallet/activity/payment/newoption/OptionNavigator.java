/*
 * Navigation contract between the add-card fragments and their host activity; each fragment casts
 * its activity to this type to move to the next page or to submit the payment.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.entity.SubmitProperty;

public interface OptionNavigator {

    void openCardInfo(NewOption newOption);

    void openIdentifyCode(NewOption newOption);

    void openAbcSign(NewOption newOption);

    void submitPay(SubmitProperty submitProperty);

}
