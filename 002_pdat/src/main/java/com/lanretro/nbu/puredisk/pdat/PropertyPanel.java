/*
 * Shows a two-column table of strings in a scroll pane that stretches with the panel. The
 * constructor builds the table around one private model, and setTableData replaces that model's
 * array and notifies the table to refresh. Until setTableData is called, the table shows no rows.
 */
package com.lanretro.nbu.puredisk.pdat;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Visualize properties
 */
public class PropertyPanel extends JPanel {

	private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable propertyTable;
    
    
    /**
     * Creates new form PropertyPanel
     */
    public PropertyPanel() {
        
    	initComponents();
    }
    
    private void initComponents() 
    {
    	jScrollPane1 = new javax.swing.JScrollPane();
        propertyTable = new javax.swing.JTable();

        // propertyTableModel is set by a field initializer, which runs before the constructor
        // body, so it is already there when initComponents uses it.
        propertyTable.setModel(  propertyTableModel);
        propertyTable.setDragEnabled(true);
        propertyTable.setFillsViewportHeight(true);
        propertyTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With no header, only the rows are visible.
        propertyTable.setTableHeader(null);
        
        
        jScrollPane1.setViewportView(propertyTable);

        // Only one column can be selected at a time, while rows allow several intervals.
        propertyTable.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
        );
    }
    
    
    public void setTableData(String data[][])
    {
    	propertyTableModel.setData(data);
    }
    
    private class PropertyTableModel extends AbstractTableModel
    {

		private String data[][];
		
		@Override
		public int getRowCount() 
		{
			
			// No rows until setTableData has been called.
			return data != null ? data.length : 0;
		}

		@Override
		public int getColumnCount() 
		{
			
			// Each row must hold at least two entries, because getValueAt indexes both columns
			// directly.
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			
			return data[rowIndex][columnIndex];
		}
		
		public void setData(String data[][])
		{
			this.data = data;
			
			// Firing the change makes the table read the row count and cells again; without it,
			// the new array would not appear.
			fireTableDataChanged();
		}
    }
    
    private PropertyTableModel propertyTableModel = new PropertyTableModel();
    
}
