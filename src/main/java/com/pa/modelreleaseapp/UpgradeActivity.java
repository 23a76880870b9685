/*
 * Runs an upgrade screen whose three buttons sell in-app products through BillingProcessor, and
 * keeps the shared LicenseManager's package label in step with what the store reports as owned.
 * onResume creates the processor. When the processor is initialized, onBillingInitialized builds
 * the offer list from the current label, fetches listing details and replaces the buttons'
 * placeholder listeners with ones that open a picker dialog. Until then, a click only shows a
 * not-loaded toast and either reloads purchases or retries setup. A completed purchase relabels
 * the package, opens MainActivity and closes this screen.
 */
package com.pa.modelreleaseapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends Activity implements BillingProcessor.IBillingHandler {

	private Button upgradeButton;
	/**
	 * Stays null until initBilling finds the billing service available.
	 */
	private BillingProcessor billingProcessor;
	/**
	 * Its text label decides which upgrades are offered, and setPackageLabel writes it after a
	 * purchase.
	 */
	private LicenseManager packageState;
	/**
	 * The placeholder click listeners reuse this one Toast and change only its text.
	 */
	private Toast toast;
	private Button upgradeButton2;
	private Button upgradeButton3;
	private Button exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		packageState = LicenseManager.Companion.getInstance();
		this.upgradeButton = (Button) findViewById(R.id.upgrade_button);
		this.upgradeButton2 = (Button) findViewById(R.id.upgrade_button2);
		this.upgradeButton3 = (Button) findViewById(R.id.upgrade_button3);
		this.exitButton = (Button) findViewById(R.id.upgrade_exit_button);
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// This is a placeholder until onBillingInitialized replaces it. A click reports that
		// packages are not loaded, then either asks the store for owned purchases again or, if no
		// processor exists yet, retries setup with retry true so the Play Store message is not
		// shown.
		upgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toast.setText(getString(R.string.packages_not_loaded_message));
				toast.show();
				if(billingProcessor != null) {

					billingProcessor.loadOwnedPurchasesFromGoogle();
				}
				else
				{
					initBilling(true);
				}
			}
		});
		
		// Has the same placeholder behaviour as the first button.
		upgradeButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toast.setText(getString(R.string.packages_not_loaded_message));
				toast.show();
				if(billingProcessor != null) {

					billingProcessor.loadOwnedPurchasesFromGoogle();
				}
				else
				{
					initBilling(true);
				}
			}
		});

		// Has the same placeholder behaviour as the first button.
		upgradeButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toast.setText(getString(R.string.packages_not_loaded_message));
				toast.show();
				if(billingProcessor != null) {

					billingProcessor.loadOwnedPurchasesFromGoogle();
				}
				else
				{
					initBilling(true);
				}
			}
		});


		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		// The processor is null when billing was never available, so only an existing one is
		// released.
		if(billingProcessor != null){
			billingProcessor.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Billing is set up on each resume with retry false, so an unavailable store is reported
		// to the user here.
		initBilling(false);
	}
	
	/**
	 * Creates the processor, with this activity as its handler, only when the in-app billing
	 * service is available. Otherwise the field keeps its previous value, and the unavailable
	 * message appears only on a non-retry call.
	 */
	private void initBilling(boolean retry) {

		if (BillingProcessor.isIabServiceAvailable(this)){

			billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
		}
		else if(!retry) {
			Toast.makeText(this, getString(R.string.playstore_not_avaiable_message), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the processor consume results from its own purchase flow, and passes the rest to
		// the superclass.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// Reloads owned purchases before setPackageLabel checks them with isPurchased, so the new
		// label reflects this purchase.
		billingProcessor.loadOwnedPurchasesFromGoogle();
		setPackageLabel(this, billingProcessor, packageState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	// Sets the package label of the products the store says are owned; the free label when none is.
	static void setPackageLabel(Context context, BillingProcessor billingProcessor, LicenseManager packageState) {
		// Checks run in this fixed order and the first owned product decides the label. For
		// example, owning both premiumupgrade and profrompremium gives the pro label, because
		// profrompremium is checked first.
		if(billingProcessor.isPurchased("studioupgrade")) {
			packageState.setText(context.getString(R.string.studio_package_label));
		} else if(billingProcessor.isPurchased("studiofrompremium")) {
			packageState.setText(context.getString(R.string.studio_package_label));
		} else if(billingProcessor.isPurchased("studiofrompro")) {
			packageState.setText(context.getString(R.string.studio_package_label));
		} else if(billingProcessor.isPurchased("professionalupgrade")) {
			packageState.setText(context.getString(R.string.pro_package_label));
		} else if(billingProcessor.isPurchased("profrompremium")) {
			packageState.setText(context.getString(R.string.pro_package_label));
		} else if(billingProcessor.isPurchased("logoupgrade")) {
			packageState.setText(context.getString(R.string.pro_package_label));
		} else if(billingProcessor.isPurchased("fullupgrade")) {
			packageState.setText(context.getString(R.string.studio_package_label));
		} else if(billingProcessor.isPurchased("premiumupgrade")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else if(billingProcessor.isPurchased("customcontract")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else if(billingProcessor.isPurchased("minorupgrade")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else if(billingProcessor.isPurchased("portfolioupgrade")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else if(billingProcessor.isPurchased("adultupgrade")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else if(billingProcessor.isPurchased("propertyupgrade")) {
			packageState.setText(context.getString(R.string.premium_package_label));
		} else {
			packageState.setText(context.getString(R.string.free_package_label));
		}
	}

	/**
	 * Restored history is not acted on here; the label changes only after a purchase in this
	 * screen.
	 */
	@Override
	public void onPurchaseHistoryRestored() {

	}

	/**
	 * Billing errors are ignored, so the buttons keep whatever listeners they already have.
	 */
	@Override
	public void onBillingError(int errorCode, Throwable error) {

	}

	@Override
	public void onBillingInitialized() {
		// If owned purchases cannot be loaded, the buttons keep their placeholder listeners, so
		// each click again shows the not-loaded toast and retries the load.
		if (!billingProcessor.loadOwnedPurchasesFromGoogle()) {
			return;
		}

		// Offers depend on the current label: free gets three upgrades, premium gets two, and pro
		// gets one. Any other label, such as studio, gets none, which later leads to the
		// no-upgrade message.
		final ArrayList<String> products = new ArrayList<String>();
		// An empty label is the free package, as it is for the ads.
		if (packageState.getText().isEmpty() || packageState.getText().equals(getString(R.string.free_package_label))) {
			products.add("studioupgrade");
			products.add("professionalupgrade");
			products.add("premiumupgrade");
		} else if(packageState.getText().equals(getString(R.string.premium_package_label))) {
			products.add("studiofrompremium");
			products.add("profrompremium");
		} else if(packageState.getText().equals(getString(R.string.pro_package_label))) {
			products.add("studiofrompro");
		} 
		// items is sized by the requested count but filled from the returned details, so entry i
		// and skuDetails.get(i) describe the same product. The dialog relies on this when it maps
		// a pick back to a product id.
		final List<SkuDetails> skuDetails = billingProcessor.getPurchaseListingDetails(products);
		final CharSequence[] items = new CharSequence[products.size()];
		if (skuDetails !=null) {
			for (int i=0; i<skuDetails.size(); i++) {
				// Replaces the parenthesized suffix matched here with a space and appends the
				// store's price text, giving a short list entry.
				items[i] = skuDetails.get(i).title.replaceAll("\\(Model Releaser\\)", " ") + " " + skuDetails.get(i).priceText;
			}
		}

		// Replaces the placeholder listener. Each click builds a new cancelable dialog that lists
		// the captured items, or shows a message when details are missing or nothing is offered.
		this.upgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this, R.style.DialogStyle);
				builder.setCancelable(true)
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// Null details mean the store returned no listing, while an empty items array
				// means the current label has no upgrade to offer.
				if ((items.length > 0) && (skuDetails != null)) {
					builder.setTitle(getString(R.string.pick_upgrade_version_message))
					.setItems(items, new DialogInterface.OnClickListener() {
						// The index which points into items, which was filled in skuDetails order,
						// so the same index gives the product to buy. A completed purchase comes
						// back through onProductPurchased.
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							billingProcessor.purchase(UpgradeActivity.this, skuDetails.get(which).productId);

						}
					});


				} else if (skuDetails == null) {
					builder.setMessage(getString(R.string.packages_not_loaded_message));
				} else {
					builder.setMessage(getString(R.string.no_available_updrage));
				}

				builder.show();		
			}
		});
		
		// Opens the same dialog as the first upgrade button.
		this.upgradeButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this, R.style.DialogStyle);
				builder.setCancelable(true)
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				if ((items.length > 0) && (skuDetails != null)) {
					builder.setTitle(getString(R.string.pick_upgrade_version_message))
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							billingProcessor.purchase(UpgradeActivity.this, skuDetails.get(which).productId);

						}
					});


				} else if (skuDetails == null) {
					builder.setMessage(getString(R.string.packages_not_loaded_message));
				} else {
					builder.setMessage(getString(R.string.no_available_updrage));
				}

				builder.show();		
			}
		});

		
		// Opens the same dialog as the first upgrade button.
		this.upgradeButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this, R.style.DialogStyle);
				builder.setCancelable(true)
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				if ((items.length > 0) && (skuDetails != null)) {
					builder.setTitle(getString(R.string.pick_upgrade_version_message))
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							billingProcessor.purchase(UpgradeActivity.this, skuDetails.get(which).productId);

						}
					});


				} else if (skuDetails == null) {
					builder.setMessage(getString(R.string.packages_not_loaded_message));
				} else {
					builder.setMessage(getString(R.string.no_available_updrage));
				}

				builder.show();		
			}
		});

		
	}

}
