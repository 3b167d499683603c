package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * View a Result with the rule viewer action
 */
public class ViewResultAction extends AbstractResultAction
{
  /**
   * Contains the viewer
   */
  private Viewer viewer = null;

  /**
   * Get the viewer
   * @return Viewer
   */
  protected Viewer getViewer()
  {
    return viewer;
  } // getViewer()
  
  /**
   * Constructor
   * @param _viewer
   */
  public ViewResultAction(Viewer _viewer)
  {
    viewer = _viewer;
    
    // set the simple attributes of the root action
    setText(UIMessages.action_view);
    setToolTipText(UIMessages.action_view_tooltip);
    // The stored flag is only a starting value; isEnabled below recomputes it from the viewer
    // selection.
    setEnabled(false);    
  }

  /**
   * Does this action is to be enabled or disabled by default
   */
  @Override
  public boolean isEnabled()
  {
    // Assumes the viewer gives an IStructuredSelection. Only the first element decides, and an
    // empty selection yields null and so false.
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    Object obj = selection.getFirstElement();
    if(obj instanceof AbstractAnalysisResult)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Perform action enablement logic for the selected analysis element
   * @param analysisElement the selected analysis element
   */
  @Override
  public void enableForAnalysisElement(AbstractLightWeightAnalysisElement analysisElement) 
  {    
    // Copies the computed state into the stored flag so that Action property listeners hear the
    // change.
    setEnabled(this.isEnabled());
  } // enableForAnalysisElement()
  
  /**
   * Run method
   */
  @Override
  public void run()
  {
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    Object obj = selection.getFirstElement();
    if(obj instanceof AbstractAnalysisResult)
    {
      AbstractAnalysisResult result = (AbstractAnalysisResult) obj;
      // The result's owner must be an AbstractAnalysisRule here.
      AbstractAnalysisRule owner = (AbstractAnalysisRule) result.getOwner();
      
      owner.getViewer().showView(result);
    }
  } // run()

}
