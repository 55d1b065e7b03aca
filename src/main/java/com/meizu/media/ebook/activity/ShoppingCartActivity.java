/*
 * Shows the user's cart books from CartManager in a list where a tap ticks or unticks a book,
 * keeping the ticked ids in chosen and their count and current price in the total line. Settle
 * snapshots the ticked ids and their original price, then opens BottomBuyDialogActivity with the
 * ids as JSON and the current total. Its RESULT_OK carries the prices the cart purchase is made
 * with. A successful purchase removes the settled ids from the cart, and each CartEvent redraws
 * the list from cartManager, dropping ticks of books that left.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.event.CartEvent;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The shopping cart: the user's cart books, ticked to buy together. Settling shows the order in
 * BottomBuyDialogActivity (cart mode); when the user confirms there, the books are bought in one
 * order and leave the cart.
 */
public class ShoppingCartActivity extends BaseActivity {
    /**
     * Request code that ties the BottomBuyDialogActivity result back to settle.
     */
    private static final int REQUEST_SETTLE = 1;

    @Inject
    CartManager cartManager;
    @Inject
    AuthorityManager authorityManager3;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    BookReadingManager bookReadingManager2;
    @Inject
    DangDangBookDownloadManager bookDownloadManager;

    /**
     * books mirrors the cart in display order; chosen holds ticked book ids and can keep an id of
     * a book that left until showCart prunes it.
     */
    private final List<Cart.CartBook> books = new ArrayList<>();
    private final Set<Long> chosen = new HashSet<>();
    private final CartAdapter adapter = new CartAdapter();
    private TextView totalView;
    private Button settleButton;
    private EBEmptyView emptyView;
    /**
     * Snapshot taken in settle and read when the dialog result and the purchase callback arrive,
     * so ticking in between doesn't change what is bought or removed.
     */
    private List<Long> settlingIds;
    private int settlingOriginalPrice;

    /**
     * Any CartEvent redraws from the manager's current list; the listener is started in
     * createWithNetworkPermission and stopped in onDestroy.
     */
    private final MainThreadEventListener<CartEvent> cartListener = new MainThreadEventListener<CartEvent>() {
        @Override
        public void onEventMainThread(CartEvent event) {
            showCart(cartManager.getCartBooks());
        }
    };

    public static void startShoppingCartActivity(Context context) {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        InjectUtils.injects(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        setTitle(R.string.shopping_cart_title);
        MzRecyclerView list = (MzRecyclerView) findViewById(R.id.cart_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // remove returns false when the id was not ticked, so one tap adds it and the next
                // tap removes it.
                if (!chosen.remove(id)) {
                    chosen.add(id);
                }
                // Only the tapped row rebinds its check box, while the total line is recomputed
                // from all of chosen.
                adapter.notifyItemChanged(position);
                showTotal();
            }
        });
        emptyView = (EBEmptyView) findViewById(R.id.cart_empty);
        emptyView.showNormalStyle();
        emptyView.setTitle(getString(R.string.shopping_cart_empty));
        totalView = (TextView) findViewById(R.id.cart_total);
        settleButton = (Button) findViewById(R.id.cart_settle);
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settle();
            }
        });
        // Shows what cartManager holds right away; reloadCartBooks is only called later, from
        // createWithNetworkPermission.
        showCart(cartManager.getCartBooks());
    }

    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean permissionJustChanged) {
        cartListener.startListening();
        // Listening starts before the reload, so a CartEvent posted after the reload is not
        // missed.
        cartManager.reloadCartBooks();
    }

    @Override
    protected void startWithNetworkPermission() {
    }

    @Override
    protected void stopWithNetworkPermission() {
    }

    @Override
    protected void onDestroy() {
        cartListener.stopListening();
        super.onDestroy();
    }

    private void showCart(List<Cart.CartBook> cart) {
        books.clear();
        // A null cart clears the list and shows the empty view.
        if (cart != null) {
            books.addAll(cart);
        }
        Set<Long> inCart = new HashSet<>();
        for (Cart.CartBook book : books) {
            inCart.add(book.id);
        }
        // Drops ticks of books no longer in the cart, e.g. chosen {1,2} with cart {2,3} becomes
        // {2}, so the count, total and settle ignore removed books.
        chosen.retainAll(inCart);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        showTotal();
    }

    /**
     * Sums the original or current total price of ticked books, walking books rather than chosen
     * so only listed books count; e.g. ticked books at 300 and 500 give 800.
     */
    private int chosenPrice(boolean original) {
        int total = 0;
        for (Cart.CartBook book : books) {
            if (chosen.contains(book.id)) {
                total += original ? book.originalTotalPrice : book.currentTotalPrice;
            }
        }
        return total;
    }

    private void showTotal() {
        totalView.setText(getString(R.string.shopping_cart_total, chosen.size(), EBookUtils.formatPrice(chosenPrice(false))));
        // Settling needs at least one ticked book.
        settleButton.setEnabled(!chosen.isEmpty());
    }

    private void settle() {
        // Ids are collected in list order, not tick order.
        settlingIds = new ArrayList<>();
        for (Cart.CartBook book : books) {
            if (chosen.contains(book.id)) {
                settlingIds.add(book.id);
            }
        }
        // The original price is not sent to the dialog but kept here for
        // PurchaseParams.buyCartBooks.
        settlingOriginalPrice = chosenPrice(true);
        Bundle bundle = new Bundle();
        bundle.putString(BottomBuyDialogActivity.PARAM_BOOK_IDS, EBookUtils.getUnderscoreGson().toJson(settlingIds));
        bundle.putLong(BottomBuyDialogActivity.PARAM_TOTAL_PRICE, chosenPrice(false));
        Intent intent = new Intent(this, BottomBuyDialogActivity.class);
        intent.putExtra(BottomBuyDialogActivity.EXTRAS_NAME, bundle);
        startActivityForResult(intent, REQUEST_SETTLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Buys only when the dialog confirmed with a real price and this instance ran settle;
        // settlingIds is not saved, so a result reaching a recreated activity buys nothing.
        if (requestCode == REQUEST_SETTLE && resultCode == RESULT_OK && data != null
                && data.hasExtra(BottomBuyDialogActivity.PARAM_REAL_PRICE) && settlingIds != null) {
            int needAmount = data.getIntExtra(BottomBuyDialogActivity.PARAM_REAL_PRICE, 0);
            // PARAM_BOOK_PRICE defaults to 0 when absent.
            int bookPrice = data.getIntExtra(BottomBuyDialogActivity.PARAM_BOOK_PRICE, 0);
            purchaseManager.buy(PurchaseParams.buyCartBooks(settlingIds, needAmount, purchaseListener, this,
                    bookPrice, settlingOriginalPrice, null));
        }
    }

    private final PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onSuccess(PurchaseType type, List<Long> ids, boolean hasPaidPart, String orderNo) {
            Toast.makeText(ShoppingCartActivity.this, R.string.pay_succeed, Toast.LENGTH_SHORT).show();
            // Removes the ids snapshotted at settle, not the ids the callback reports; the list
            // itself refreshes when a CartEvent arrives.
            cartManager.removeFromCart(settlingIds);
        }

        @Override
        public void needConfirm(int type, int price, int bookPrice) {
        }

        @Override
        public void onAutoBuyFailed(long userID, long bookID, int errorCode) {
        }

        @Override
        public void onAutoBuySuccess(long userID, long bookID, String orderID) {
        }

        @Override
        public void onException(String errorMessage) {
            // An exception is shown like a failure with error code 0.
            onFailed(0, errorMessage);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            // Falls back to the generic purchase failure text when errorMessage is null.
            Toast.makeText(ShoppingCartActivity.this, errorMessage != null ? errorMessage : getString(R.string.purchase_failed),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private class CartAdapter extends RecyclerView.Adapter<CartHolder> {
        @Override
        public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CartHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CartHolder holder, int position) {
            // Each row reads the shared books and chosen, so notifyItemChanged after a tap is
            // enough to refresh its tick.
            Cart.CartBook book = books.get(position);
            holder.check.setChecked(chosen.contains(book.id));
            holder.name.setText(book.name);
            holder.price.setText(getString(R.string.price_yuan, EBookUtils.formatPrice(book.currentTotalPrice)));
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the cart book ids.
            return books.get(position).id;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }

    /**
     * Static holder caching a row's check box, name and price views.
     */
    static class CartHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView price;

        CartHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.cart_item_check);
            name = (TextView) itemView.findViewById(R.id.cart_item_name);
            price = (TextView) itemView.findViewById(R.id.cart_item_price);
        }
    }
}
