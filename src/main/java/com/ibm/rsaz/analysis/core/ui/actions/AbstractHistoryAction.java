package com.ibm.rsaz.analysis.core.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Abstract class for a result viewer action
 */
@SuppressWarnings("restriction")
public abstract class AbstractHistoryAction extends Action implements ISelectionChangedListener
{
  /**
   * Key for the "Toolbar item" property
   */
  public static final String PROP_IS_TOOLBAR_ITEM = "isToolbarItem";
  /**
   * Key for the "Menu item" property
   */
  public static final String PROP_IS_MENU_ITEM = "isMenuItem";
  /**
   * Key for the "Enabled" property
   */
  public static final String PROP_IS_ENABLED = "isEnabled"; 

  /**
   * Action selection 
   */
  private ISelection selection;
  /**
   * Should create a tool bar icon
   */
  private String toolbarItem;
  /**
   * Should appear in the context menu 
   */
  private String menuItem;  
    
  /**
   * Perform action enablement logic
   * @param isAnalysisHistory true if the selected Analysis*Element* is an Analysis*History*,
   *                          false if it is not
   */
  public void enableForAnalysisHistory(boolean isAnalysisHistory)
  {
  } // enableForAnalysisHistory()
  
  /**
   * Getter for isToolbarItem
   * @return true if a toolbar item should be created
   */
  public final boolean isToolbarItem()
  {
    // An unset flag reads as false; the flag is kept as the text "true" or "false".
    if(this.toolbarItem == null)
    {
      return false;
    } // if()
    return "true".equals(this.toolbarItem);
  } // isToolbarItem()
  
  /**
   * Setter for toolbarItem
   */
  public final void setToolbarItem(boolean value)
  {
    // Write-once: only the first call is kept, so setToolbarItem(true) then setToolbarItem(false)
    // still reads true.
    if(this.toolbarItem == null)
    {
      this.toolbarItem = "" + value;
    } // if()
  } // setToolbarItem()

  /**
   * Getter for isMenuItem
   * @return isMenuItem
   */
  public final boolean isMenuItem()
  {
    if(this.menuItem == null)
    {
      return false;
    } // if()
    return "true".equals(this.menuItem);
  } // isMenuItem()
  
  /**
   * Setter for isMenuItem
   */
  public final void setMenuItem(boolean value)
  {
    // Write-once like setToolbarItem; later calls are ignored.
    if(this.menuItem == null)
    {
      this.menuItem = "" + value;
    } // if()    
  } // setMenuItem()  
  
  @Override
  public void selectionChanged(SelectionChangedEvent event)
  {
    // Keeps only the latest selection; getSelection returns null until the first event arrives.
    this.selection = event.getSelection();
  } // selectionChanged()
  
  /**
   * Getter for the selection  
   * @return ISelection
   */
  public ISelection getSelection()
  {
    return this.selection;
  } // getSelection()
}
