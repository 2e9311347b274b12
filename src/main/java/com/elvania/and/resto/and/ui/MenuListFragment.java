/*
 * Builds the menu tab from the locally stored categories and items of one type, shown as an
 * expandable list with every category open. onActivityCreated reads the arguments and fills the
 * list. It then scrolls to a saved position or to a category, and wires the category popup and the
 * menu/catering switch. Switching type hands control to MenuListActivity, which reloads this
 * fragment. Tapping an item opens MenuItemDialog, which gathers price, options, quantity and
 * notes, keeps the running total current, saves through OrderDetailService and then runs a
 * callback.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.MenuCategoryService;
import com.elvania.and.resto.service.MenuItemOptionService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailOptionService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.MenuItemOptionData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu tab of the menu home: the categories of one type ("N" menu, "C" catering) with their items,
 * a popup of the categories to jump to one, and the item dialog that adds an item to the order in
 * progress. Arguments: categoryId (-11 = all), categoryType, menuListScrollPos (-1 = none).
 */
public class MenuListFragment extends Fragment {

	/**
	 * Visibility of the category popup; MenuListActivity's Back closes the popup while it is
	 * View.VISIBLE (0).
	 */
	int isPopUpActive = View.GONE;

	/**
	 * This is inflated in onCreateView, and every later setup step looks up its views through it.
	 */
	View rootView;
	ExpandableListView expListViewMenu;
	MenuItemExpandBaseAdapter menuItemAdapter;
	/**
	 * This stays "N" when the argument is missing or blank.
	 */
	String categoryType = "N";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments an empty bundle is used, so each getInt below falls back to its
		// default: -1 for the scroll position, -11 for the category.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		categoryType = AndroidAppUtil.isBlank(args.getString("categoryType")) ? "N" : args.getString("categoryType");

		MenuCategoryService menuCategoryService = new MenuCategoryService(getActivity());
		ArrayList<MenuCategoryData> categoryList = menuCategoryService.getMenuCategoryList_app(categoryType);
		HashMap<Integer, ArrayList<MenuItemData>> menuItemMap = new MenuItemService(getActivity()).getMenuItemListMap_app(categoryType);

		expListViewMenu = (ExpandableListView) rootView.findViewById(R.id.expListViewMenu);
		menuItemAdapter = new MenuItemExpandBaseAdapter(menuItemMap, categoryList, getActivity(), null, null);
		expListViewMenu.setAdapter(menuItemAdapter);
		// Every group is expanded so the flat positions used by setSelection and setSelectedGroup
		// point at visible rows.
		for (int i = 0; i < categoryList.size(); i++) {
			expListViewMenu.expandGroup(i);
		}
		expListViewMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				final MenuItemData menuItem = (MenuItemData) menuItemAdapter.getChild(groupPosition, childPosition);
				showMenuItemDialog(getActivity(), menuItem, null, new Runnable() {
					@Override
					public void run() {
						onItemAdded();
					}
				});
				// Returning true consumes the click, so the list does no default handling of its
				// own.
				return true;
			}
		});
		// With no categories, the list and the categories button are hidden and the empty-menu
		// text is shown. The popup is still built, holding only "All Menus".
		boolean isEmpty = categoryList.isEmpty();
		expListViewMenu.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.txtViewNoMenu).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.btnCategories).setVisibility(isEmpty ? View.GONE : View.VISIBLE);

		// A saved scroll position wins over categoryId. For example, menuListScrollPos 12 restores
		// flat position 12 and the categoryId argument is ignored.
		int scrollPos = args.getInt("menuListScrollPos", -1);
		if (scrollPos >= 0) {
			expListViewMenu.setSelection(scrollPos);
		} else {
			showCategory(args.getInt("categoryId", -11));
		}

		initCategoryPopup(categoryList);
		initMenuType(menuCategoryService);
	}

	/**
	 * The popup lists "All Menus" (-11) and the categories; a tap jumps to that category.
	 */
	private void initCategoryPopup(ArrayList<MenuCategoryData> categoryList) {
		// The copy gets the extra "All Menus" entry at position 0, so categoryList itself is
		// unchanged and popup position n is category n-1.
		final ArrayList<MenuCategoryData> popupList = new ArrayList<MenuCategoryData>(categoryList);
		MenuCategoryData allMenus = new MenuCategoryData();
		allMenus.setCategoryId(-11);
		popupList.add(0, allMenus);

		ListView listViewCategory = (ListView) rootView.findViewById(R.id.listViewCategory);
		listViewCategory.setAdapter(new MenuCategoryBaseAdapter(popupList, getActivity(), null));
		listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupVisiblity(View.GONE);
				showCategory(popupList.get(position).getCategoryId());
			}
		});
		rootView.findViewById(R.id.btnCategories).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: while the popup is VISIBLE it closes, otherwise it opens.
				popupVisiblity(isPopUpActive == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// A tap on the dimmed area outside the list closes the popup.
		rootView.findViewById(R.id.layoutCategoryPopup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupVisiblity(View.GONE);
			}
		});
	}

	/**
	 * Menu or catering: offered when the restaurant supports both and has catering categories.
	 */
	private void initMenuType(MenuCategoryService menuCategoryService) {
		// Both the "BT" support flag and at least one catering ("C") category are needed. For
		// example, "BT" with no "C" categories hides the switch.
		boolean showMenuType = "BT".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCateringSupport())
				&& !menuCategoryService.getMenuCategoryList_app("C").isEmpty();
		rootView.findViewById(R.id.layoutMenuType).setVisibility(showMenuType ? View.VISIBLE : View.GONE);

		RadioButton radioBtnNormalMenu = (RadioButton) rootView.findViewById(R.id.radioBtnNormalMenu);
		final RadioButton radioBtnCateringMenu = (RadioButton) rootView.findViewById(R.id.radioBtnCateringMenu);
		("C".equals(categoryType) ? radioBtnCateringMenu : radioBtnNormalMenu).setChecked(true);
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String type = buttonView == radioBtnCateringMenu ? "C" : "N";
				// A change also fires for the button being unchecked; isChecked drops that call,
				// and the type comparison drops a recheck of the type already shown. The switch
				// only takes effect inside MenuListActivity.
				if (isChecked && !type.equals(categoryType) && getActivity() instanceof MenuListActivity) {
					// The menu home keeps the type, so its tab reloads show the same menu.
					MenuListActivity menuListActivity = (MenuListActivity) getActivity();
					menuListActivity.categoryType = type;
					menuListActivity.loadMenuListFragment();
				}
			}
		};
		radioBtnNormalMenu.setOnCheckedChangeListener(listener);
		radioBtnCateringMenu.setOnCheckedChangeListener(listener);
	}

	/**
	 * Scrolls to the category's header; -11 (all menus) goes to the top.
	 */
	void showCategory(int categoryId) {
		// Both -11 and an empty list go to the first row, so getGroupPosition is only asked when
		// there is a group to find.
		if (categoryId == -11 || menuItemAdapter.getGroupCount() == 0) {
			expListViewMenu.setSelection(0);
		} else {
			expListViewMenu.setSelectedGroup(menuItemAdapter.getGroupPosition(categoryId));
		}
	}

	public void popupVisiblity(int visibility) {
		// The field is set together with the view so that the toggle button's test matches what is
		// actually on screen.
		isPopUpActive = visibility;
		rootView.findViewById(R.id.layoutCategoryPopup).setVisibility(visibility);
	}

	/**
	 * The menu home's bar gets the cart tab (first item) and the new count.
	 */
	private void onItemAdded() {
		if (getActivity() instanceof MenuListActivity) {
			((MenuListActivity) getActivity()).refreshBottomNavigation();
		}
	}

	/**
	 * Opens the item dialog: price (when the item has several), options, quantity and notes.
	 * Saving adds the item to the order in progress (orderDetail null) or changes that item of the
	 * order; afterSave runs once it is saved.
	 */
	static void showMenuItemDialog(Activity activity, MenuItemData menuItem, OrderDetailData orderDetail, Runnable afterSave) {
		new MenuItemDialog(activity, menuItem, orderDetail, afterSave).show();
	}

	/**
	 * Holds the state of one dialog. The listener interface lets the option rows report a change,
	 * so the total is recomputed.
	 */
	static class MenuItemDialog implements MenuItemOptionListBaseAdapter.OnOrderOptionChange {
		Activity activity;
		MenuItemData menuItem;
		OrderDetailData orderDetail;
		Runnable afterSave;
		String currency;
		AlertDialog dialog;
		View view;
		/**
		 * priceLabels and prices run in parallel by index. priceButtons has a button at the same
		 * index only when there are two or more prices.
		 */
		ArrayList<String> priceLabels = new ArrayList<String>();
		ArrayList<Float> prices = new ArrayList<Float>();
		ArrayList<RadioButton> priceButtons = new ArrayList<RadioButton>();
		MenuItemOptionListBaseAdapter optionAdapter;
		/**
		 * The quantity never goes below 1: minus stops at 1, and plus has no upper bound.
		 */
		int quantity = 1;

		MenuItemDialog(Activity activity, MenuItemData menuItem, OrderDetailData orderDetail, Runnable afterSave) {
			this.activity = activity;
			this.menuItem = menuItem;
			this.orderDetail = orderDetail;
			this.afterSave = afterSave;
			this.currency = RestoAppCache.getAppState(activity).getCurrency();
		}

		void show() {
			view = activity.getLayoutInflater().inflate(R.layout.dialog_menu_item_option, null);
			dialog = new AlertDialog.Builder(activity).create();
			// The inflated view becomes the dialog's content with no spacing around it.
			dialog.setView(view, 0, 0, 0, 0);

			((TextView) view.findViewById(R.id.txtViewHeaderTitle)).setText(menuItem.getShortDesc());
			TextView txtViewItemDesc = (TextView) view.findViewById(R.id.txtViewItemDesc);
			txtViewItemDesc.setText(menuItem.getLongDesc());
			txtViewItemDesc.setVisibility(AndroidAppUtil.isBlank(menuItem.getLongDesc()) ? View.GONE : View.VISIBLE);

			// initPrices must run before initOptions, and both before showTotal, because showTotal
			// reads prices and optionAdapter.
			initPrices();
			initOptions();

			if (orderDetail != null) {
				// The saved quantity is rounded and held at 1 or more; for example, 2.6 becomes 3
				// and 0 becomes 1.
				quantity = Math.max(1, Math.round(orderDetail.getMenuQuantity()));
				((EditText) view.findViewById(R.id.editTxtOrderNotes)).setText(orderDetail.getOrderNotes());
				((TextView) view.findViewById(R.id.btnAddToOrder)).setText(R.string.lblUpdate);
			}
			view.findViewById(R.id.btnQtyMinus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (quantity > 1) {
						quantity--;
						showTotal();
					}
				}
			});
			view.findViewById(R.id.btnQtyPlus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quantity++;
					showTotal();
				}
			});
			view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.btnAddToOrder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			showTotal();
			// A finishing activity cannot host a new window, so the dialog is not shown then.
			if (!activity.isFinishing()) {
				dialog.show();
			}
		}

		/**
		 * Prices above 0 are the choices; with more than one, a radio button each (the item's
		 * label in the cart preselected).
		 */
		private void initPrices() {
			// Only prices above 0 are kept, so indices shift. With price1 0, price2 5 and price3
			// 7, prices is [5, 7], holding the second and third labels at indices 0 and 1.
			addPrice(menuItem.getPriceLbl1Name(), menuItem.getPrice1());
			addPrice(menuItem.getPriceLbl2Name(), menuItem.getPrice2());
			addPrice(menuItem.getPriceLbl3Name(), menuItem.getPrice3());
			RadioGroup radioGroupPriceLabel = (RadioGroup) view.findViewById(R.id.radioGroupPriceLabel);
			// With zero or one price no buttons exist, and getSelectedPriceIndex falls back to 0.
			if (prices.size() < 2) {
				radioGroupPriceLabel.setVisibility(View.GONE);
				return;
			}
			int selected = 0;
			for (int i = 0; i < prices.size(); i++) {
				RadioButton radioButton = new RadioButton(activity);
				// Each button needs its own id for RadioGroup.check to select it.
				radioButton.setId(View.generateViewId());
				radioButton.setText(priceLabels.get(i) + " " + currency + AppUtil.formatNumber(prices.get(i)));
				radioGroupPriceLabel.addView(radioButton);
				priceButtons.add(radioButton);
				// If several labels match the saved label, the last match is selected; with no
				// match, the first price is.
				if (orderDetail != null && priceLabels.get(i).equalsIgnoreCase(orderDetail.getPriceLabel())) {
					selected = i;
				}
			}
			radioGroupPriceLabel.check(priceButtons.get(selected).getId());
			// The listener is attached after the initial check, so that check does not call
			// showTotal before initOptions has created optionAdapter.
			radioGroupPriceLabel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					showTotal();
				}
			});
		}

		private void addPrice(String label, float price) {
			if (price > 0) {
				// A null label is stored as "", so the label comparison above and the button text
				// never meet null.
				priceLabels.add(label == null ? "" : label);
				prices.add(price);
			}
		}

		/**
		 * Returns the index of the checked price button, or 0 when none is checked or there are no
		 * buttons.
		 */
		private int getSelectedPriceIndex() {
			for (int i = 0; i < priceButtons.size(); i++) {
				if (priceButtons.get(i).isChecked()) {
					return i;
				}
			}
			return 0;
		}

		/**
		 * One row per option group, built once. A new item starts with the first choice of each
		 * single-select group; an item of the cart with its saved options.
		 */
		private void initOptions() {
			ArrayList<MenuItemOptionData> optionList = new MenuItemOptionService(activity).getMenuItemOptionList_app(menuItem.getMenuId());
			HashMap<Integer, ArrayList<OrderDetailOptionData>> selectedOptions;
			if (orderDetail != null) {
				// An item already in the order reloads its saved choices by its local order detail
				// id.
				selectedOptions = new OrderDetailOptionService(activity).getOrderDetailOptionMap(orderDetail.getAppOrderDetailId());
			} else {
				selectedOptions = new HashMap<Integer, ArrayList<OrderDetailOptionData>>();
				for (MenuItemOptionData option : optionList) {
					// Only single-select groups with a first choice get a default; multi-select
					// groups start empty.
					if ("Y".equalsIgnoreCase(option.getSingleSelect()) && !AndroidAppUtil.isBlank(option.getOption1())) {
						OrderDetailOptionData first = new OrderDetailOptionData();
						first.setMenuOptionId(option.getMenuOptionId());
						first.setMenuOption(option.getOption1());
						first.setPrice(option.getOptionPrice1());
						ArrayList<OrderDetailOptionData> list = new ArrayList<OrderDetailOptionData>();
						list.add(first);
						selectedOptions.put(option.getMenuOptionId(), list);
					}
				}
			}
			optionAdapter = new MenuItemOptionListBaseAdapter(optionList, activity, selectedOptions, this);
			LinearLayout layoutMenuOptions = (LinearLayout) view.findViewById(R.id.layoutMenuOptions);
			// Each row is built with no view to reuse and added to the layout directly, so all
			// option rows exist at once and keep their own state.
			for (int i = 0; i < optionAdapter.getCount(); i++) {
				layoutMenuOptions.addView(optionAdapter.getView(i, null, layoutMenuOptions));
			}
		}

		@Override
		public void onOrderOptionChanged() {
			showTotal();
		}

		private float getPrice() {
			// This is 0 when the item has no price above 0.
			return prices.isEmpty() ? 0f : prices.get(getSelectedPriceIndex());
		}

		private void showTotal() {
			((TextView) view.findViewById(R.id.txtViewQty)).setText(String.valueOf(quantity));
			// The base price times the quantity, plus the options' total, which the adapter works
			// out for that quantity. For example, price 8 and quantity 2 give 16 plus the options.
			float total = getPrice() * quantity + optionAdapter.getTotalOptionPrice(quantity);
			((TextView) view.findViewById(R.id.txtViewItemTotal)).setText(activity.getString(R.string.lblItemTotal, currency + AppUtil.formatNumber(total)));
		}

		private void save() {
			// The label of the checked price, or "" when the item has no price.
			String priceLabel = prices.isEmpty() ? "" : priceLabels.get(getSelectedPriceIndex());
			// A lone price needs no label in the cart unless it names a size.
			if (prices.size() < 2 && "price".equalsIgnoreCase(priceLabel)) {
				priceLabel = "";
			}
			// Notes are trimmed, so notes of only spaces are saved as "".
			String notes = ((EditText) view.findViewById(R.id.editTxtOrderNotes)).getText().toString().trim();
			OrderDetailService orderDetailService = new OrderDetailService(activity);
			// A new item is added and announced with a toast; an item already in the order is
			// updated in place by its local id, with no toast.
			if (orderDetail == null) {
				orderDetailService.addItemToOrder(menuItem, quantity, priceLabel, getPrice(), notes, optionAdapter.getSelectedOptionMap());
				Toast.makeText(activity, activity.getString(R.string.msgItemAddedToOrder, menuItem.getShortDesc()), Toast.LENGTH_SHORT).show();
			} else {
				orderDetailService.updateOrderItem(orderDetail.getAppOrderDetailId(), quantity, priceLabel, getPrice(), notes, optionAdapter.getSelectedOptionMap());
			}
			// The keyboard is hidden while the dialog still shows, then the dialog is dismissed.
			// afterSave runs last, so the caller refreshes after the write.
			AndroidAppUtil.hideKeyboard(activity);
			dialog.dismiss();
			if (afterSave != null) {
				afterSave.run();
			}
		}
	}
}
