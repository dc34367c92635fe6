/*
 * Wraps a connected Bluetooth socket as a data channel. The constructor takes the socket's streams
 * and builds a receiver thread over the input stream, whose callbacks pass data callbacks, device
 * addresses and disconnects back to this channel. Being connected only means the socket field is
 * non-null, and disconnect clears every field at once. Writes go to the output stream, split into
 * 20-byte packets with short pauses when the caller flags a Bluetooth link.
 */
package app.codec;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.data.ChannelCallbacks;
import com.syrovia.data.DataCallback;
import com.syrovia.data.DataChannel;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.NfcPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import transport.ReceiverThread;

@SuppressLint("MissingPermission")
public abstract class BluetoothDataChannel implements DataChannel {
	/**
	 * Non-null only between construction and disconnect; isConnected and getDeviceAddress read it.
	 */
	protected BluetoothSocket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected ReceiverThread receiver;
	
	public BluetoothDataChannel(BluetoothSocket socket) throws IOException {
		// Both streams are fetched before the socket field is set, so an IOException from either
		// getter fails the constructor and no channel is built.
		this.inputStream = socket.getInputStream();
		this.outputStream = socket.getOutputStream();
		// Reads from the same input stream this channel holds; its overrides forward data
		// callbacks, remote addresses and disconnect events to this channel's methods.
		receiver = new ReceiverThread(inputStream) {
			@Override
			protected void onDataCallback(DataCallback datac) {
				BluetoothDataChannel.this.setDataCallback(datac);
			}
			
			@Override
			protected void onAddress(String address) {
				BluetoothDataChannel.this.setAddress(address);
			}
			
			@Override
			protected void onDisconnected() {
				BluetoothDataChannel.this.notifyPrinterState(IDzPrinter.PrinterState.Disconnected);
			}
		};
		this.socket = socket;
	}

	/**
	 * 设置通道状态监听器
	 * @param listener
	 */
	@Override
	public void setListener(ChannelCallbacks.ChannelStateListener listener) {
		// The listener is kept by the receiver, not by the channel.
		receiver.setListener(listener);
	}

	public boolean isConnected() {
		// Reflects only whether disconnect has run, not the live state of the link.
		return socket != null;
	}
	
	@Override
	public void disconnect() {
		// The guard makes a second disconnect call do nothing.
		if (isConnected()) {
			BluetoothUtils.close(socket);
			socket = null;
			inputStream = null;
			outputStream = null;
			receiver = null;
		}
	}

	@Override
	public boolean write(byte[] data, int offset, int count, boolean isBluetooth) {
		// Rejects empty or out-of-range requests; for a 10-byte array, offset 4 with count 7 fails
		// because 4 + 7 > 10.
		if (null == data || offset < 0 || count <= 0 || offset + count > data.length) return false;
		if (!isConnected()) return false;

		try {
			//只有蓝牙需要分批发送：一包20字节
			if (isBluetooth) {
				// For count 45 this writes two 20-byte packets, each flushed and followed by a 5
				// ms pause, then the 5-byte remainder below; for exactly 40 no remainder is sent.
				while (count >= 20) {
					outputStream.write(data, offset, 20);
					outputStream.flush();
					DzApplication.sleepQuietly(5);
					count -= 20;
					offset += 20;
				}

				//剩余字节小于20，直接发送
				if (count > 0) {
					outputStream.write(data, offset, count);
					outputStream.flush();
					DzApplication.sleepQuietly(5);
				}

			} else {
				// Other links get the whole range in one write and flush, with no pause.
				outputStream.write(data, offset, count);
				outputStream.flush();
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean sendCommand(NfcPrinter.PrinterParam param) {
		// True only when the lowest bit of attributeFlags is set: 0x05 gives true, 0x04 gives
		// false.
		return (param.attributeFlags & 1) != 0;
	}

	@Override
    public String getDeviceAddress() {
        // Returns null once disconnected.
        return (null == socket) ? null : BluetoothUtils.getAddress(socket.getRemoteDevice());
    }

	@Override
	public boolean sendCommandAsync(NfcPrinter.PrinterParam param) {
		return StringUtils.compare(param.softwareVersion, "") < 0;
	}
}
