package stubs;

import com.mongodb.ConnectionString;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Stand-in for MongoDB: starts the in-memory server of mongo-java-server on localhost:27017 and,
 * when given a JSON file that maps collection names to arrays of documents, inserts them into the
 * database that the gateway's settings (src/main/resources/application.yml) name. Run it from the
 * project's root; it holds its data until it is stopped.
 */
public class MongoStandIn {

    public static void main(String[] args) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("localhost", 27017);
        System.out.println("MongoDB stand-in listening on localhost:27017");
        if (args.length > 0) {
            String uri = Files.readAllLines(Path.of("src/main/resources/application.yml")).stream()
                    .filter(line -> line.contains("mongodb://")).findFirst().orElseThrow();
            String database = new ConnectionString(uri.substring(uri.indexOf("mongodb://")).trim()).getDatabase();
            try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
                MongoDatabase db = client.getDatabase(database);
                for (Map.Entry<String, Object> collection : Document.parse(Files.readString(Path.of(args[0]))).entrySet()) {
                    @SuppressWarnings("unchecked")
                    List<Document> documents = (List<Document>) collection.getValue();
                    db.getCollection(collection.getKey()).insertMany(documents);
                    System.out.println("Inserted " + documents.size() + " document(s) into " + database + "." + collection.getKey());
                }
            }
        }
        Thread.currentThread().join();
    }
}
