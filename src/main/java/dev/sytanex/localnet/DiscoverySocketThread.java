/*
 * Answers UDP discovery requests on the local network. run binds a broadcast-enabled socket on all
 * interfaces and replies to each datagram it receives with the serialized DiscoveryReply, sent to
 * the sender's address and port, until the socket is closed. closeSocket, called from another
 * thread, closes the shared socket; a blocked receive then throws and run ends.
 */
package dev.sytanex.localnet;

import android.util.Log;

import dev.sytanex.localnet.discovery.models.DiscoveryReply;
import dev.sytanex.localnet.utils.NetworkUtil;
import dev.sytanex.localnet.utils.SerializationUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DiscoverySocketThread implements Runnable{
    private DiscoveryReply reply;
    DatagramSocket socket;

    public DiscoverySocketThread(DiscoveryReply reply) {
        this.reply = reply;
    }

    @Override
    public void run() {
        Log.d("Threadstatus","DiscoverySocketThread run()");
        try {
            // search downwards from 52100 for a free port
            int port = 52100;
            boolean done = false;
            do{
                // The port is the first one, counting down from 52100, for which
                // NetworkUtil.available returns true.
                if(NetworkUtil.available(port)){
                    done = true;
                }else{
                    port--;
                }
            }while(!done);
            socket = new DatagramSocket(port, InetAddress.getByName("0.0.0.0"));
            socket.setBroadcast(true);
            while (!socket.isClosed()) {
                // The request's contents are never read; only its sender is used. Datagrams longer
                // than 15000 bytes would be truncated.
                byte[] recvBuf = new byte[15000];
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                if(!socket.isClosed()){
                    socket.receive(packet);
                }

                Log.d("ThreadPAC" , packet.getPort() + " " + packet.getAddress());

                byte[] replyBytes = SerializationUtil.serialize(reply);
                if(!socket.isClosed()){
                    socket.send(new DatagramPacket(replyBytes,replyBytes.length,packet.getAddress(),packet.getPort()));
                }
            }
        } catch (IOException e) {
            Log.d("Thread error... ","" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e){
            Log.d("Thread error ","" + e.getMessage());
        }

    }

    /**
     * This can only be called after run has created the socket, since the field is null before
     * that.
     */
    public void closeSocket(){
        socket.close();
        Log.d("ThreadStop",socket.isConnected() + " " + socket.isClosed() + " "  + socket.isBound());
    }
}
