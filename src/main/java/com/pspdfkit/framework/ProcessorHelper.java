/*
 * Links the native PDF processor to RxJava, and builds the security options used when saving.
 * createProcessorDelegate forwards the native side's progress, error, completion and cancellation
 * checks to a FlowableEmitter. createSecurityOptions compares the save options with the input
 * document. It returns native security options only when the password, the PDF version or the
 * permissions differ, and it checks the license first.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import io.reactivex.FlowableEmitter;

public final class ProcessorHelper {

    @NonNull
    public static NativeProcessorDelegate createProcessorDelegate(@NonNull final FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int processorIndex, int processorCount) {
                // Each progress report is wrapped in a ProcessorProgress holding the current index
                // and the total count, then emitted.
                emitter.onNext(new PdfProcessor.ProcessorProgress(processorIndex, processorCount));
            }

            @Override
            public void error(@NonNull NativeProcessorErrorType type, @NonNull String message) {
                // Errors that arrive after the subscriber has cancelled are dropped without
                // logging; otherwise the error is logged and ends the stream as a
                // PdfProcessorException.
                if (emitter.isCancelled()) return;
                Logger.log(Log.ASSERT, "PSPDFKit.Processor", "Error while processing document [" + type.toString() + "] " + message);
                emitter.onError(new PdfProcessorException(message));
            }

            @Override
            public void completion(boolean success, @Nullable String outputPath) {
                // Completion ends the stream whatever success and outputPath hold.
                emitter.onComplete();
            }

            @Override
            public boolean isCanceled() {
                return emitter.isCancelled();
            }
        };
    }

    @Nullable
    public static NativeDocumentSecurityOptions createSecurityOptions(@Nullable PdfDocument inputDocument, @NonNull DocumentSaveOptions saveOptions) {
        if (inputDocument == null) {
            return null;
        }

        final boolean shouldApplySecurity = !(HashUtils.areEqual(inputDocument.getInternal().getPassword(), saveOptions.getPassword()) &&
                saveOptions.getPdfVersion().getMajorVersion() == inputDocument.getPDFVersion().getMajorVersion() &&
                saveOptions.getPdfVersion().getMinorVersion() == inputDocument.getPDFVersion().getMinorVersion() &&
                saveOptions.getPermissions().equals(inputDocument.getPermissions()));

        if (!shouldApplySecurity) {
            return null;
        }

        // The license is only checked when the password, permissions or PDF version change.
        if (!EditingSupport.getInstance().hasDocumentEditor()) {
            throw new InvalidPSPDFKitLicenseException("Changing document password, permissions or PDF version requires document editor feature in your license!");
        }

        // The maximum key length comes from the target PDF version, and the major and minor
        // version numbers are narrowed to bytes.
        return new NativeDocumentSecurityOptions(
                saveOptions.getPassword(),
                saveOptions.getPassword(), /* owner password is the same as the user password */
                saveOptions.getPdfVersion().getMaxEncryptionKeyLength(),
                NativeConverters.permissionsToNativePermissions(saveOptions.getPermissions()),
                new NativePDFVersion((byte) saveOptions.getPdfVersion().getMajorVersion(),
                        (byte) saveOptions.getPdfVersion().getMinorVersion()),
                                     null);
    }

}
