/*
 * A BaseDialog that shows a list. The constructor inflates the list panel and finds its ListView,
 * and setAdapter and setOnItemClickListener then configure that view directly.
 */
package at.valtetia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListDialog extends BaseDialog {

	private View	mView;
	private ListView mListView;
	
	public ListDialog(final Context _context) {
		super(_context);
		
		setIcon(R.drawable.ic_menu_like);
		// inflate specific layout for this dialog
		mView = loadPanelLayout(R.layout.dialog_list);
		
		// The lookup runs on the inflated panel rather than on the whole dialog, so it must come
		// after loadPanelLayout.
		mListView = (ListView) mView.findViewById(R.id.dialog_list_listview);
	}
	
	public View getView() {
		return mView;
	}
	
	public ListView getListView() {
		return mListView;
	}

	public void setAdapter(ListAdapter _adapter) {
		mListView.setAdapter(_adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener _listener) {
		mListView.setOnItemClickListener(_listener);
	}
}
