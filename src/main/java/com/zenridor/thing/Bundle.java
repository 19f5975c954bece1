/*
 * Returns localized NetBeans strings for three resource keys, each read through NbBundle relative
 * to this class's package.
 */
package com.zenridor.thing;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_VariableTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_VariableTableAction");
    }

    static String CTL_VariableTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_VariableTableTopComponent");
    }

    static String HINT_VariableTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_VariableTableTopComponent");
    }

    private Bundle() {
    }
}
