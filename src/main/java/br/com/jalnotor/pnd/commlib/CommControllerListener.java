/*
 * CommController calls these from its own threads: onConnect and onError from the connect thread,
 * onDataReceived from the reader thread, and onDisconnect from whichever thread ends, drops or
 * stops reconnecting the link.
 */
package br.com.jalnotor.pnd.commlib;

public interface CommControllerListener {

	/**
	 * Executado no momento que a comunicacao for estabelecida.
	 * 
	 * @param type
	 */
	void onConnect(CommController.CommType type);

	/**
	 * Notifica o recebimento de dados pela comunicacao.
	 * 
	 * @param data
	 */
	void onDataReceived(CommData data);

	/**
	 * Executado no momento que a comunicacao for encerrada.
	 * 
	 * @param type
	 */
	void onDisconnect(CommController.CommType type);

	/**
	 * Notifica atraves do Error a falha de conexao e desconexao.
	 * 
	 * @param type
	 * @param error
	 */
	void onError(CommController.CommType type, CommController.CommError error);
}
