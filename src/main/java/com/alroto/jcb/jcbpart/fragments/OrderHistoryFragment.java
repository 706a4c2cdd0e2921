/*
 * Shows the signed-in user's orders as a paged list and lets the user look up a single order by
 * number. onCreateView builds the list and requests page 1 at once. An EndlessScrollListener asks
 * for later pages as the user scrolls, and each response is parsed into PartGroup items that
 * either start a new adapter or are appended to the current one. A submitted search posts to a
 * separate endpoint and replaces the list with its results. The views, adapter and loading dialog
 * are fields shared by these callbacks, so onCreateView must run before any request is sent.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.OrderListAdapter;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.EndlessScrollListener;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

	private static String TAG = OrderHistoryFragment.class.getSimpleName();
	/**
	 * Shared instance returned by getInstance. It is created on the first call and the same object
	 * is handed back on every later call.
	 */
	private static OrderHistoryFragment instance = null;
	/**
	 * Kept as a field so a search result can detach it and stop further history pages from being
	 * appended.
	 */
	private EndlessScrollListener scrollListener;
	RecyclerView recyclerView = null;
	/**
	 * Set when page 1 or a search succeeds. Later pages call addOrders on it, so it must already
	 * exist when any page above 1 arrives.
	 */
	OrderListAdapter orderAdapter = null;
	View rootView = null;
	LoadingDialog progressDialog = null;

	public static OrderHistoryFragment getInstance() {
		if(instance == null) {
			instance = new OrderHistoryFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_your_order, container, false);
		setupSearchView();
		// Created before the first request, because loadOrderHistory shows it immediately.
		progressDialog = new LoadingDialog(getActivity());
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		// onLoadMore receives a page number from EndlessScrollListener and forwards it unchanged,
		// to be sent as PageIndex.
		scrollListener = new EndlessScrollListener(llm) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				loadOrderHistory(page);
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		// Page 1 is requested right away. Its success handler creates the adapter, so the
		// RecyclerView has no adapter until that response arrives.
		loadOrderHistory(1);
		recyclerView.setLayoutManager(llm);
		recyclerView.setNestedScrollingEnabled(false);
		return rootView;
	}

	private void setupSearchView() {
		final SearchView searchView = (SearchView) rootView.findViewById(R.id.sv_search_order);
		searchView.setQueryHint("Search your order");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				if(!TextUtils.isEmpty(query)) {
					// Clears the box without submitting it again (the false argument) before the
					// typed query is sent to searchOrder.
					searchView.setQuery(null, false);
					searchOrder(query);
				} else {
					AppUtils.showToast(getActivity(), "Please enter order number");
				}
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Posts the user ID and a 1-based page index to the order history endpoint. The dialog is
	 * shown first and dismissed by each of the success, info and failure handlers, while session
	 * expiry opens the login prompt instead. Exceptions raised while building or sending the
	 * request, including a host activity that is not MainActivity, are logged and not rethrown.
	 */
	private void loadOrderHistory(final int pageIndex) {
		progressDialog.show();
		JSONObject requestObject = new JSONObject();
		try {

			requestObject.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
			requestObject.put("PageIndex", pageIndex);

			ApiClient apiClient = ApiClient.getInstance();
			apiClient.sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/OrderHistory", requestObject, new ResponseListener() {
				@Override
				public void onSessionExpired(Object response) {
					redirectToLogin((String) response);
				}

				@Override
				public void onInfo(Object response) {
					handleInfo((String) response);
				}

				@Override
				public void onFailure(Object response) {
					handleFailure((String) response);
				}

				@Override
				public void onSuccess(Object response) {
					handleSuccess((String) response);
				}

				// Opens the shared login prompt only if it is not already showing, so several
				// expired responses in a row raise it once.
				public void redirectToLogin(String response){
					SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
					if(!loginManager.isShowing()){
						loginManager.show();
					}
				}

				public void handleSuccess(String response){
					List<PartGroup> orders = ResponseParser.parseOrders(response);

					// The first page replaces the list, later pages are appended
					if(pageIndex == 1) {
						orderAdapter = new OrderListAdapter(getActivity(), orders);
						recyclerView.setAdapter(orderAdapter);
					}else{
						// Example: after page 1 shows 10 orders, scrolling triggers page 2, and
						// its orders are added below them, giving 20 rows if page 2 also holds 10.
						orderAdapter.addOrders(orders);
					}
					progressDialog.dismiss();
				}

				public void handleInfo(String response){
					progressDialog.dismiss();
					AppUtils.showToast(getActivity(), response);
				}

				public void handleFailure(String response){
					progressDialog.dismiss();
					AppUtils.showToast(getActivity(), response);
				}
			}, true);
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}

	/**
	 * Looks up one order by number. PageIndex is fixed at 1, and no later page of search results
	 * is requested.
	 */
	private void searchOrder(final String orderID) {
		progressDialog.show();
		JSONObject requestObject = new JSONObject();
		try {

			requestObject.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
			requestObject.put("OrderNo", orderID);
			requestObject.put("PageIndex", 1);

			ApiClient apiClient = ApiClient.getInstance();
			apiClient.sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/OrderSearch", requestObject, new ResponseListener() {
				@Override
				public void onSessionExpired(Object response) {
					redirectToLogin((String) response);
				}

				@Override
				public void onInfo(Object response) {
					handleInfo((String) response);
				}

				@Override
				public void onFailure(Object response) {
					handleFailure((String) response);
				}

				@Override
				public void onSuccess(Object response) {
					handleSuccess((String) response);
				}

				public void redirectToLogin(String response){
					SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
					if(!loginManager.isShowing()){
						loginManager.show();
					}
				}

				public void handleSuccess(String response){
					List<PartGroup> orders = ResponseParser.parseOrders(response);

					// A fresh adapter is built rather than calling addOrders, so search results
					// never mix with the list shown before, and the history's scroll listener is
					// removed so no history page is appended to them.
					orderAdapter = new OrderListAdapter(getActivity(), orders);
					recyclerView.setAdapter(orderAdapter);
					recyclerView.removeOnScrollListener(scrollListener);
					progressDialog.dismiss();
				}

				public void handleInfo(String response){
					progressDialog.dismiss();
					AppUtils.showToast(getActivity(), response);
				}

				public void handleFailure(String response){
					progressDialog.dismiss();
					AppUtils.showToast(getActivity(), response);
				}
			}, true);
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}
}
