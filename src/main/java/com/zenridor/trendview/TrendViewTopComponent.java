/*
 * Opens a trend view's tags in the shared variable-table editor window, with a TrendViewPanel in
 * place of the global tag panel; saving, closing and hiding behave as in the parent window.
 */
package com.zenridor.trendview;

import com.zenridor.core.filetype.trend.TrendDataObject;
import com.zenridor.vmtable.VariableTableTopComponent;

import org.openide.windows.TopComponent;

/**
 * Editor window for a trend view's tags.
 */
@TopComponent.Description(
        preferredID = "TrendViewTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER
)
public class TrendViewTopComponent extends VariableTableTopComponent {

    public TrendViewTopComponent(TrendDataObject trendData) {
        super(trendData, new TrendViewPanel(trendData));
    }
}
