/*
 * Tests whether audio recording is allowed by trying to record in one of two ways and treating any
 * failure as no permission. IsRecordPermitCase0 sets up a MediaRecorder for AAC in 3GP written to
 * a file under the app's files directory, calls prepare, and always releases the recorder.
 * IsRecordPermitCase1 builds an AudioRecord through InitRecording (44100 Hz, mono, 16-bit, 10 ms
 * buffers), starts it, reads five buffers and judges the read results. InitRecording and
 * IsRecordPermitCase1 share the audioRecord and byteBuffer fields, and Destroy releases the
 * recorder.
 */
package com.zalsaza.live;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioRecPermissionDet {

    private static final String TAG = "[AudioRecPermissionDet]";

    private MediaRecorder mediaRecorder = null;
    private ByteBuffer byteBuffer;
    private AudioRecord audioRecord = null;

    private int sampleRate;
    private int bytesPerBuffer;
    private int framesPerBuffer;

    private static final int SAMPLE_RATE_HZ = 44100; // Default audio sample rate.
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * 16 bits is 2 bytes times 1 channel, so one frame is 2 bytes.
     */
    private static final int BYTES_PER_FRAME = (BITS_PER_SAMPLE / 8) * CHANNELS;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * 10 ms buffers give 1000 / 10 = 100 buffers per second.
     */
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;

    public boolean IsRecordPermitCase0(Context  context)
    {
        boolean ret = true;
        try {
            mediaRecorder = new MediaRecorder();
            if (null != mediaRecorder) {
                mediaRecorder.reset();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                String tmpFile =context.getFilesDir().getAbsolutePath()+"/ef_test_record_permission";

                mediaRecorder.setOutputFile(tmpFile);

            } else {
                ret = false;
            }
        }
        catch (IllegalStateException e) {
            ret = false;
        }
        catch (Exception e)
        {
            ret  = false;
        }

        // A setup failure releases the recorder and returns false before prepare is tried.
        if (!ret) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            return ret;
        }
        try {
            // Either an IOException or a runtime exception from prepare counts as no permission.
            mediaRecorder.prepare();
        } catch (IOException e) {
            ret = false;
        }
        catch (RuntimeException e)
        {
            ret = false;
        }

        // Released in both outcomes, so the check never goes on to start recording.
        if (null != mediaRecorder) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        return ret;
    }

    public boolean IsRecordPermitCase1()
    {

        boolean ret = true;
        ret = InitRecording(SAMPLE_RATE_HZ,MediaRecorder.AudioSource.MIC);
        if (!ret) return  ret;
        try{
            // startRecording throws IllegalStateException on a recorder that isn't usable; the
            // recorder is then released and false returned.
            audioRecord.startRecording();
        }
        catch (IllegalStateException e)
        {
            ret = false;
            Destroy();
           return  ret;
        }

        boolean isRecording = (audioRecord.getRecordingState()
                == AudioRecord.RECORDSTATE_RECORDING);
        if (!isRecording)
        {
            ret = false;
            Destroy();
            return   ret;
        }

        // Read a few buffers; an invalid operation or repeated short reads mean no permission.
        int fails = 0;
        for (int i = 0; i < 5; ++i)
        {
            int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
            // A full buffer is a good read and needs no action.
            if (bytesRead == byteBuffer.capacity()) {

            }
            else
            {
               // Here isRecording is always true, so this ends the check at once.
               if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION && isRecording){
                   ret = false;
                   break;
               }
               else if (ret)
               {
                   // Short reads are counted only while the result is still true; of the five
                   // reads, a fourth short one (for example four reads returning 0) makes the
                   // result false.
                   if (++fails > 3)
                   {
                       ret = false;
                   }
               }
            }
        }

        // Recording is stopped before Destroy releases the recorder.
        audioRecord.stop();
        Destroy();
        return  ret;
    }

    public void Destroy()
    {
        if (audioRecord != null)
        {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private boolean InitRecording(int SampleRate, int recordstreamType)
    {
        sampleRate = SampleRate;
        // At 44100 Hz: 44100 / 100 = 441 frames per 10 ms, times 2 bytes = 882 bytes per buffer.
        bytesPerBuffer = BYTES_PER_FRAME * (sampleRate / BUFFERS_PER_SECOND);
        framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
        byteBuffer = ByteBuffer.allocateDirect(bytesPerBuffer);
        final int channelConfig =
                (CHANNELS == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        final int minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Releases a recorder left from an earlier call so that it isn't replaced while still
        // holding the device.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        try
        {
            // The internal buffer is at least the 882-byte read buffer and never smaller than the
            // platform minimum.
            audioRecord = new AudioRecord(recordstreamType,
                    sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(byteBuffer.capacity(), minBufferSize));
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        // The constructor can return without throwing and still leave the recorder uninitialized,
        // so this state check is what catches it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
        {
            Destroy();
            return false;
        }
        return true;
    }



}
