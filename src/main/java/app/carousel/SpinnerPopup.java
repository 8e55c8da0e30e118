/*
 * Shows a dropdown of key/value items in a focusable popup that closes on an outside touch,
 * listing each item's value in a vertical RecyclerView. Subclasses implement onItemSelected, which
 * the inner adapter calls with the tapped item before the popup dismisses itself. updateItems
 * copies new entries into the popup's own list and refreshes the adapter. A caller's dismiss
 * listener is stored separately and forwarded from the one listener installed on the base popup.
 */
package app.carousel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fileutil.DensityUtil;

import com.talraro.huixue.japan.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SpinnerPopup extends PopupWindow
{
	private Activity activity;
	private RecyclerView recyclerView;
	private SpinnerAdapter adapter;
	private OnDismissListener dismissListener;

	/**
	 * Only updateItems changes this list, and it notifies the adapter after each change.
	 */
	private List<SpinnerItem> items = new ArrayList<SpinnerItem>();

	public static class SpinnerItem
	{
		public String key, value;
		public SpinnerItem() {}
		public SpinnerItem(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}

	public SpinnerPopup(Activity activity) {
		this(activity, DensityUtil.dp2px(activity, 150f));
	}

	public SpinnerPopup(Activity activity, int width)
	{
		super(activity);

		this.activity = activity;

		View view = LayoutInflater.from(activity).inflate(R.layout.spinner_dialog_layout, null);
		recyclerView = view.findViewById(R.id.listView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		adapter = new SpinnerAdapter();
		recyclerView.setAdapter(adapter);
		setContentView(view);

		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty ColorDrawable gives the popup a transparent background.
		setBackgroundDrawable(new ColorDrawable());
		// Set on the base class directly, because this class's setOnDismissListener only stores
		// the listener. The wrapper forwards to whatever listener is stored at dismiss time, so a
		// listener set later is still called.
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void updateItems(List<SpinnerItem> items)
	{
		this.items.clear();
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
		// Any open popup closes, so the caller must show it again for the new items to appear.
		dismiss();
	}
	public abstract void onItemSelected(SpinnerItem item);

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.ItemHolder>	{

		private SpinnerAdapter() {}

		@Override
		public void onBindViewHolder(final ItemHolder holder, int position) {

			SpinnerItem item = items.get(position);
			holder.label.setText(item.value);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the item up by the holder's position at click time, not the position
					// it was bound at, so the right item is picked if the list has shifted since
					// binding.
					onItemSelected(items.get(holder.getAdapterPosition()));
					dismiss();
				}
			});
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.spinner_dialog_list_item_layout, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class ItemHolder extends RecyclerView.ViewHolder
		{
			public TextView label;

			public ItemHolder(View itemView)
			{
				super(itemView);
				label = itemView.findViewById(R.id.textView);
			}
		}
	}
}
