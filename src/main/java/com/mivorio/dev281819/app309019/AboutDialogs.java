/*
 * Builds the About dialog from an inflated layout. It fills in the version line and the developer
 * link, hides the separator and the analytics notice, and gives the logo and banner views one
 * shared click listener. Each view is looked up by id and changed only if it is found, so a layout
 * that lacks any of them still produces a dialog. The version text comes from getVersionName,
 * which reads the installed package info.
 */
package com.mivorio.dev281819.app309019;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {

   static AlertDialog create2(Context _context) {
      String title = String.format("About %s", new Object[]{_context.getString(R.string.app_name)});
      // Inflation and the dialog builder both use this themed context, so the layout and the
      // dialog share the AboutDialog style; strings still come from the plain context.
      ContextThemeWrapper wrappedContext = new ContextThemeWrapper(_context, R.style.AboutDialog);
      View view = View.inflate(wrappedContext, R.layout.about_dialog, null);
      TextView appVersion = (TextView)view.findViewById(R.id.app_version);
      if (appVersion != null) {
         appVersion.setText(Html.fromHtml(_context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(_context)})));
      }

      TextView appDeveloper = (TextView)view.findViewById(R.id.app_developer);
      if (appDeveloper != null) {
         // LinkMovementMethod makes the links in the HTML text respond to taps; without it they
         // show but do nothing.
         appDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
         appDeveloper.setText(Html.fromHtml(_context.getString(R.string.about_dialog_developed_by_as_link)));
         appDeveloper.setVisibility(View.VISIBLE);
      }

      MivorioClickListener linkListener = new MivorioClickListener(_context);
      View separator = view.findViewById(R.id.about_separator);
      if (separator != null) {
         separator.setVisibility(View.GONE);
      }

      TextView mivorioText = (TextView)view.findViewById(R.id.about_mivorio);
      if (mivorioText != null) {
         mivorioText.setMovementMethod(LinkMovementMethod.getInstance());
         mivorioText.setText(Html.fromHtml(_context.getString(R.string.about_dialog_mivorio_blurb)));
      }

      View mivorioLogo = view.findViewById(R.id.mivorio_logo);
      if (mivorioLogo != null) {
         mivorioLogo.setOnClickListener(linkListener);
      }

      View mivorioBanner = view.findViewById(R.id.mivorio_banner);
      if (mivorioBanner != null) {
         mivorioBanner.setOnClickListener(linkListener);
      }

      View analyticsNotice = view.findViewById(R.id.analytics_notice);
      if (analyticsNotice != null) {
         analyticsNotice.setVisibility(View.GONE);
      }

      // The OK button has a null listener, so pressing it only dismisses the dialog.
      return new AlertDialog.Builder(wrappedContext).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   private static String getVersionName(Context _context) {
      String versionInfo = "";
      try {
         // If the package lookup throws NameNotFoundException, the empty string set above is
         // returned.
         versionInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 128).versionName;
      } catch (PackageManager.NameNotFoundException ignored) {

      }

      return versionInfo;
   }
}
