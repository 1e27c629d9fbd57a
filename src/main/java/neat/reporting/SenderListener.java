package neat.reporting;

import java.net.URL;

import neat.codec.ResourceStream;

/** Listener of the transfers of a report sender.
  */
class SenderListener {

	/**
	 * Every callback in this class does nothing.
	 */
	SenderListener(ReportSender sender, Object owner) {
	}

	void onSend(URL url, ResourceStream payload) {
	}

	void onSent(int duration) {
	}

	void onIdle() {
	}

	void onProgress(int position) {
	}

	void shutdown() {
	}
}
