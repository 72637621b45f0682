/*
 * Pairs a document key with the Firestore instance it belongs to.
 */
package store

import com.google.firebase.firestore.FirebaseFirestore
import model.DocumentKey

class DocumentRef(val key: DocumentKey, val firestore: FirebaseFirestore)
