/*
 * Builds the texts for delete confirmation dialogs and for the crouton shown after a delete.
 * confirmSingle picks ebook, collection or document wording. confirmMultiple and crouton branch on
 * whether only collections, only documents, or both are involved. They fill Phrase templates with
 * the counts and with words from Contract.Content.Type.quantityString. Titles are plain string
 * resources, and messages are CharSequences from Phrase.format.
 */
package com.renrilor.binder.android.util;

import android.content.Context;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.importing.MimesManager;
import com.squareup.phrase.Phrase;

/**
 * Prepares the text for the various forms of "delete" confirmation.
 */
public class DeleteText {

    public static AlertText confirmSingle(Context context, String name, Contract.Content.Type type, String guid) {
        String title;
        CharSequence message;
        // The purchased-content check comes first, so it overrides the type. A purchased guid gets
        // ebook wording even when type is Collection, and name is not used in that case.
        if (MimesManager.isPurchasedContent(guid)) {
            title = context.getString(R.string.confirm_delete_ebook_title);
            message = context.getString(R.string.confirm_delete_ebook_notice);
        }
        else if(type == Contract.Content.Type.Collection) {
            title = context.getString(R.string.confirm_delete_single_collection_title);
            // Phrase substitutes the {name} key. The template and the keys put here must match, or
            // Phrase throws.
            message = Phrase.from(context, R.string.confirm_delete_single_collection_message)
                            .put("name", name)
                            .format();
        }
        else {
            title = context.getString(R.string.confirm_delete_single_document_title);
            message = Phrase.from(context, R.string.confirm_delete_single_document_message)
                            .put("name", name)
                            .format();
        }
        return new AlertText(title, message);
    }

    public static AlertText confirmMultiple(Context context, int collectionCount, int documentCount) {

        // documentCount is tested first, so when both counts are zero the collections text is
        // returned with a count of 0.
        if(documentCount == 0) {
            return deleteCollectionsText(context, collectionCount);
        }
        else if(collectionCount == 0) {
            return deleteDocumentsText(context, documentCount);
        }
        else {
            return deleteMultipleMixedText(context, collectionCount, documentCount);
        }
    }

    public static CharSequence crouton(Context context, int collectionCount, int documentCount) {
        // Worked cases: (0, 3) gives type Document and count 3, so multipleCrouton is used. (1, 0)
        // gives singleCrouton for Collection. (2, 5) gives mixedCrouton. (0, 0) gives Document and
        // count 0, so it also goes through multipleCrouton.
        if(collectionCount == 0 || documentCount == 0) {
            // The type follows whichever count is non-zero, and a zero collectionCount means
            // documents.
            Contract.Content.Type type = (collectionCount == 0 ?  Contract.Content.Type.Document : Contract.Content.Type.Collection);
            // At least one count is zero here, so the sum is just the other count.
            int deletedCount = collectionCount + documentCount;
            if(deletedCount == 1) {
                return singleCrouton(context, type);
            }
            else {
                return multipleCrouton(context, type, deletedCount);
            }
        }
        else {
            return mixedCrouton(context, collectionCount, documentCount);
        }
        
    }

    private static AlertText deleteCollectionsText(Context context, int collectionCount) {
        String title = context.getString(R.string.confirm_delete_collections_title);
        CharSequence message = Phrase.from(context, R.string.confirm_delete_collections_message)
                                     .put("count", collectionCount)
                                     .format();
        return new AlertText(title, message);
    }

    private static AlertText deleteDocumentsText(Context context, int documentCount) {
        String title = context.getString(R.string.confirm_delete_documents_title);
        CharSequence message = Phrase.from(context, R.string.confirm_delete_documents_message)
                                     .put("count", documentCount)
                                     .format();
        return new AlertText(title, message);
    }

    private static AlertText deleteMultipleMixedText(Context context, int collectionCount, int documentCount) {
        String title = context.getString(R.string.confirm_delete_mixed_title);
        // Each quantityString call is given its own count, so each type word can follow the number
        // beside it.
        CharSequence message = Phrase.from(context, R.string.confirm_delete_mixed_message)
                                     .put("collection_count", collectionCount)
                                     .put("collection", Contract.Content.Type.Collection.quantityString(context, collectionCount))
                                     .put("document_count", documentCount)
                                     .put("document", Contract.Content.Type.Document.quantityString(context, documentCount))
                                     .format();
        return new AlertText(title, message);
    }

    private static CharSequence singleCrouton(Context context, Contract.Content.Type type) {
        // The type word is always asked for with quantity 1, and no count appears in this
        // template.
        return Phrase.from(context, R.string.crouton_delete_single)
                     .put("type", type.quantityString(context, 1))
                     .format();
    }

    private static CharSequence multipleCrouton(Context context, Contract.Content.Type type, int number) {
        // The same number is shown and used as the quantity for the type word.
        return Phrase.from(context, R.string.crouton_delete_multiple)
                     .put("count", number)
                     .put("type", type.quantityString(context, number))
                     .format();
    }

    private static CharSequence mixedCrouton(Context context, int collections, int documents) {
        return Phrase.from(context, R.string.crouton_delete_mixed)
                     .put("collection_count", collections)
                     .put("collection", Contract.Content.Type.Collection.quantityString(context, collections))
                     .put("document_count", documents)
                     .put("document", Contract.Content.Type.Document.quantityString(context, documents))
                     .format();
    }
}
