/*
 * Shows a stored document that has no in-app viewer and lets the user open it in another app.
 * newInstance packs the GUID, name and MIME type into arguments, and onCreate reads them back.
 * onActivityCreated then copies the stored file from the injected document directory into the
 * injected export directory and wires the open button and the filename label. The copy and the
 * click handler share the file field, so the button relies on onActivityCreated having run first.
 */
package com.renrilor.binder.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.module.ForConfig;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class UnsupportedDocumentFragment extends BaseFragment
{
	private static final String KEY_GUID = "UnsupportedDocument.GUID";
	private static final String KEY_NAME = "UnsupportedDocument.NAME";
	private static final String KEY_MIME = "UnsupportedDocument.MIME";

	@ForConfig( "DocumentDirectory" )
	@Inject
	File documents;
	
	@ForConfig( "DocumentExportDirectory" )
	@Inject
	File export;
	
	//these are read from the fragment arguments in `onCreate`
	private String guid;
	private String name;
	private String mime;
	
	//the exported file is calculated (and perhaps created) in `onActivityCreated`
	private File file;
	private AlertDialog dialog;
	
	/**
	 * The values travel as fragment arguments rather than constructor parameters, so they survive
	 * when the system recreates the fragment.
	 */
	public static UnsupportedDocumentFragment newInstance( String guid, String name, String mime )
	{
		Bundle arguments = new Bundle();
		arguments.putString( UnsupportedDocumentFragment.KEY_GUID, guid );
		arguments.putString( UnsupportedDocumentFragment.KEY_NAME, name );
		arguments.putString( UnsupportedDocumentFragment.KEY_MIME, mime );
		
		UnsupportedDocumentFragment create = new UnsupportedDocumentFragment();
		create.setArguments( arguments );
		
		return create;
	}
	
	@Override
	public void onCreate( @Nullable Bundle state )
	{
		super.onCreate( state );
		
		Bundle arguments = getArguments();
		
		this.guid = arguments.getString( UnsupportedDocumentFragment.KEY_GUID );
		this.name = arguments.getString( UnsupportedDocumentFragment.KEY_NAME );
		this.mime = arguments.getString( UnsupportedDocumentFragment.KEY_MIME );
	}
	
	@Override
	public @Nullable View onCreateView( LayoutInflater inflation, @Nullable ViewGroup injection, @Nullable Bundle state )
	{
		return inflation.inflate( R.layout.fragment_document_supported, injection, false );
	}
	
	@Override
	public void onActivityCreated( Bundle state )
	{
		super.onActivityCreated( state );
		
		// The MIME type picks the extension for both file names. For example, guid "a1" with
		// "application/pdf" gives "a1.pdf" in each directory.
		MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
		String extension = mimeMap.getExtensionFromMimeType(mime);
		File from = new File(documents, guid + "." + extension);

		file = new File(export, guid + "." + extension);

		// copy the document into the export directory so it can be shared with other apps
		if( !file.exists() )
		{
			// try-with-resources closes the sink and both sources even when readAll throws.
			try( Source input = Okio.source( from ); BufferedSource data = Okio.buffer( input );
				 Sink output = Okio.sink( file ) )
			{
				data.readAll( output );
			}
			catch( IOException fall )
			{
				fall.printStackTrace();
				file.delete();
			}
		}

		View main = getView();

		View openIn = main.findViewById( R.id.open_in );
		openIn.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View caller )
			{
				Context context = getContext();

				String fileProvider = "com.d2l.binder.android.file.provider";
				// FileProvider turns the export file into a content URI, and the read-grant flag
				// lets the receiving app read that URI.
				Uri exportUri = FileProvider.getUriForFile( context, fileProvider, file );

				Intent exportIntent = new Intent();
				exportIntent.setAction( Intent.ACTION_VIEW );
				exportIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
				exportIntent.setDataAndType( exportUri, mime );

				// When no installed app handles the MIME type, startActivity throws, and an alert
				// with a single OK button is shown instead; the dialog is kept in a field.
				try
				{
					startActivity( exportIntent );
				}
				catch( Exception exception )
				{
					AlertDialog.Builder builder =
							new AlertDialog.Builder( getActivity(), R.style.Binder_AlertDialog );
					builder.setMessage( R.string.unknown_mimetype )
							.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener()
											   {
												   @Override
												   public void onClick(
														   DialogInterface dialogInterface,
														   int which )
												   {
													   if( dialogInterface != null )
													   {
														   dialogInterface.dismiss();
													   }
												   }
											   }
							);

					dialog = builder.create();
					dialog.show();
				}
			}
		} );

		// The label adds the extension only when the map knew one, so "report" with an unknown
		// type shows as just "report".
		String filesystem = name;
		if (extension != null)
		{
			filesystem += "." + extension;
		}


		TextView filename = (TextView) main.findViewById( R.id.filename );
		filename.setText( filesystem );
	}
}
