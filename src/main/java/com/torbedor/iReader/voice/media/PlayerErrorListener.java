/*
 * Translates an AacError from the player into an exception and hands it to the media player's
 * callback, after clearing the retry count. The error type picks the exception class and message.
 * Missing files and cancelled reads share the network tip text with connection failures but stay
 * MediaException, the kind of exception ReadProgressManager.onMediaError shows as a toast.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;

import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.read.iReader.plugin.R;

class PlayerErrorListener implements AacPlayer.OnErrorListener
{
    final TingMediaPlayer mediaPlayer;

    PlayerErrorListener( TingMediaPlayer mediaPlayer )
    {
        this.mediaPlayer=mediaPlayer;
    }

    @Override
    public void onError( final AacPlayer aacPlayer, AacError error )
    {
        this.mediaPlayer.retryCount = 0;
        Exception ex;
        switch (error.mErrorType)
        {

            case DATA_BAD:
            {
                // Corrupt data, a failed DRM check and any unlisted error type all become
                // DrmException with the AacError attached.
                ex = new DrmException( "音频文件已损坏", error );
                break;
            }

            case FILE_NOT_FOUND:
            {
                ex = new MediaException( APP.getString( R.string.online_net_error_tip ), error );
                break;
            }

            case NET_CONNECT_FAIL:
            {
                // Connection failures and interruptions become NetworkErrorException, which
                // carries only the tip text and not the AacError.
                ex = new NetworkErrorException( APP.getString( R.string.online_net_error_tip ) );
                break;
            }

            case NET_INTERRUPTION:
            {
                ex = new NetworkErrorException( APP.getString( R.string.online_net_error_tip ) );
                break;
            }

            case DRM_INVALID:
            {
                ex = new DrmException( "您尚未购买本书", error );
                break;
            }

            case READ_AT_CANCEL:
            {
                ex = new MediaException( APP.getString( R.string.online_net_error_tip ), error );
                break;
            }

            case PLAYER_INIT_FAIL:
            {
                ex = new MediaException( "初始化播放器失败", error );
                break;
            }

            default:
            {
                ex = new DrmException( "未知错误", error );
                break;
            }
        }
        this.mediaPlayer.callback.onError( ex );
    }
}
