package com.welvenor.tvmusicbox_mobile.connectionUtil;

import android.app.Activity;

import com.welvenor.tvmusicbox_mobile.activity.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ClientSocketConnection {

    InetAddress hostAddress;
    Activity activity;
    int socketServerPort;
    DataInputStreamListner dataInputStreamListner;
    public ClientSocketConnection(InetAddress adress, int port, Activity activity)
    {
        hostAddress=adress;
        socketServerPort=port;
        this.activity=activity;

    }

    /**
     * Returns null when the connection attempt throws, so callers must check the result before
     * using it.
     */
    public Socket connectToHost()
    {
        Socket socket=null;
        try {
             socket = new Socket(hostAddress,socketServerPort);
        }catch (Exception e){

        }
         return socket;
    }

    /**
     * Frames go out one at a time, in the order they were sent: on threads of their own, a frame
     * could pass an earlier one, or land inside the bytes of a file being sent.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Runs on the sending thread, after the frames sent before it. The JSON goes first as one
     * writeUTF frame (a two-byte length, then modified UTF-8), and the file's raw bytes follow on
     * the same socket.
     */
    public void sendData(final Socket soc, final JSONObject data, final File fileTo){

        sender.execute(new Runnable() {
            public void run() {
                try {
                        DataOutputStream dataOutputStream=new DataOutputStream(soc.getOutputStream());
                        dataOutputStream.writeUTF(data.toString());

                    if(fileTo!=null)    {

                        long size = fileTo.length();
                        byte[] buffer = new byte[8192];
                        InputStream in = new FileInputStream(fileTo);
                        OutputStream out = soc.getOutputStream();
                        long total = 0;
                        int read=0;

                        while ((read = in.read(buffer)) != -1) {
                            total += read;
                            // Progress as a rounded whole percent; for example, 4096 of 8192 bytes
                            // gives 50. An empty file never enters the loop.
                            long percent = Math.round(total * 100 / (double)size);
                            out.write(buffer, 0, read);
                            ((MainActivity) activity).updateProgressbar(percent, fileTo.getName());
                        }
                        in.close();
                        out.flush();   //important
                        // Closing a socket's output stream also closes the socket, so the socket
                        // is unusable after a file send.
                        out.close();

                    }

                } catch (IOException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Reads one writeUTF frame at a time on its own thread and hands each to the listener. Once
     * the socket is closed it asks MainActivity to reconnect and stops.
     */
    public void getData(final Socket soc){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // after a read failure the socket is closed and the loop ends in a reconnect
                    while (true) {
                        try {
                            while(!soc.isClosed()){
                                DataInputStream is=new DataInputStream(soc.getInputStream());
                                String frame = is.readUTF();
                                dataInputStreamListner.OnDataInputStreamReceived(frame);

                            }
                            ((MainActivity) activity).connectToServer();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            soc.close();

                        }
                    }

                } catch (Exception e) {

                }

            }
        }).start();
    }


    private void loadLoader(){
    }

    public void closeSocket(){
    }

    /**
     * Must be set before getData receives its first frame, since each frame is passed straight to
     * this listener.
     */
    public void setDataInputStreamListener(DataInputStreamListner dataInputStreamListner) {
        this.dataInputStreamListner = dataInputStreamListner;
    }

    public interface DataInputStreamListner {
        void OnDataInputStreamReceived(String data);
    }

}
