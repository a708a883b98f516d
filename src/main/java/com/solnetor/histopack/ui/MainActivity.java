/*
 * Launcher screen that keeps two lists, in-transit and complete shipments, in step with the
 * database, and shows other screens over them. onCreate ties each RecyclerView adapter to a DAO
 * Flowable that is read on the io scheduler and delivered on the main thread. Both subscriptions
 * are held in one CompositeDisposable that is cleared in onDestroy. Menu items put a fragment in
 * fragment_container and push it on the back stack. A back-stack listener hides the lists while
 * any entry exists and shows them again once the stack empties, so popping the creation form after
 * a shipment is stored brings the lists back.
 */
package com.solnetor.histopack.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.adapters.ShipmentAdapter;
import com.solnetor.histopack.adapters.ShipmentCompleteAdapter;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.models.ShipmentDao;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: the stored shipments in transit and complete. Its menu opens the new-shipment,
 * settings and app-update screens over the lists.
 */
public class MainActivity extends AppCompatActivity implements Fragment_ShipmentCreate.OnFragmentInteractionListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Holds both list subscriptions so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    private LinearLayout llShipmentLists;
    private ShipmentAdapter shipmentAdapter;
    private ShipmentCompleteAdapter shipmentCompleteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        llShipmentLists = findViewById(R.id.ll_shipment_lists);

        RecyclerView rvShipmentsInTransit = findViewById(R.id.rv_shipments_in_transit);
        rvShipmentsInTransit.setLayoutManager(new LinearLayoutManager(this));
        // Adapters start with no list and fill when the first emission arrives.
        shipmentAdapter = new ShipmentAdapter(this, null);
        rvShipmentsInTransit.setAdapter(shipmentAdapter);

        RecyclerView rvShipmentsComplete = findViewById(R.id.rv_shipments_complete);
        rvShipmentsComplete.setLayoutManager(new LinearLayoutManager(this));
        shipmentCompleteAdapter = new ShipmentCompleteAdapter(this, null);
        rvShipmentsComplete.setAdapter(shipmentCompleteAdapter);

        // Both lists follow the table: the DAO's Flowables emit again after every change.
        ShipmentDao shipmentDao = AppDatabase.getInstance(this).ShipmentDao();
        // subscribeOn keeps the query off the main thread, where Room refuses it; observeOn brings
        // results back to it because adapters touch views.
        disposable.add(shipmentDao.loadShipmentsInTransit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Shipment>>() {
                    @Override
                    public void accept(List<Shipment> shipments) {
                        shipmentAdapter.replaceShipments(shipments);
                    }
                }, logError));
        disposable.add(shipmentDao.loadShipmentsComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Shipment>>() {
                    @Override
                    public void accept(List<Shipment> shipments) {
                        shipmentCompleteAdapter.replaceShipments(shipments);
                    }
                }, logError));

        // The lists show while no other screen is open over them.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setListsVisibility();
            }
        });
        // Called once directly, because the listener only fires on changes; after recreation with
        // a restored back stack the lists must start hidden.
        setListsVisibility();
    }

    /**
     * A field initializer, so it is set at construction, before onCreate passes it to subscribe,
     * even though it is declared below.
     */
    private final Consumer<Throwable> logError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Log.e(TAG, "loading shipments failed", throwable);
        }
    };

    private void setListsVisibility() {
        // Example: opening settings makes the count 1 and the lists GONE; Back pops it to 0 and
        // they are VISIBLE again.
        boolean screenOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;
        llShipmentLists.setVisibility(screenOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * replace keeps one screen at a time in the container; opening settings over the new-shipment
     * form makes the count 2, and Back returns to the form first.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_shipment:
                showScreen(new Fragment_ShipmentCreate());
                return true;
            case R.id.action_settings:
                showScreen(new PreferencesFragment());
                return true;
            case R.id.action_app_update:
                showScreen(Fragment_AppUpdate.newInstance());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The new shipment is stored by then; closing the form shows it in the in-transit list.
     */
    @Override
    public void onShipmentCreated(Shipment shipment) {
        // The pop is asynchronous; the back-stack listener then sees the lower count and shows the
        // lists once it reaches zero.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void hasInsufficientEther() {
        // Only a message is shown; the form stays open.
        Toast.makeText(this, R.string.insufficient_ether_logging_disabled_add_ether, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing both subscriptions stops the Flowables from delivering into adapters of a
        // destroyed activity.
        disposable.clear();
    }
}
