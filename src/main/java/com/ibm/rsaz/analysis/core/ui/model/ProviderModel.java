package com.ibm.rsaz.analysis.core.ui.model;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

/**
 * Data that represents a single provider's rules and categories.
 * 
 */
public class ProviderModel {

    /**
     * Top element of one provider's rules and categories; set only at construction.
     */
    private AbstractAnalysisElement root;

    public ProviderModel(AbstractAnalysisElement root)
    {
        this.root = root;
    }

    public AbstractAnalysisElement getRoot()
    {
        return root;
    }    
}
