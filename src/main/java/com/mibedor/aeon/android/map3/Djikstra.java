/*
 * Finds shortest routes over path points whose neighbours are kept as a map from id string to
 * score. computePaths resets each point's distance and previous link, then runs a priority-queue
 * search from the source and writes the results back into the PathPoint objects. The
 * getShortestPath overloads read those results and follow the previous links to build a route.
 * Since the state lives on the points, the next search over the same points overwrites it.
 */
package com.mibedor.aeon.android.map3;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.mibedor.wander.dao.PathPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 *  Shortest paths between path points using a priority queue. The search stops
 *  once every target point has been taken from the queue.
 */

public class Djikstra {

    public static void computePaths(@NonNull PathPoint source, @NonNull PathPoint target, List<PathPoint> pathPoints) {
        computePaths(source, Arrays.asList(target), pathPoints);
    }

    public static void computePaths(@NonNull PathPoint source, @NonNull Collection<PathPoint> targets, @NonNull Collection<PathPoint> pathPoints)
    {
        LongSparseArray<PathPoint> pointMap = new LongSparseArray<PathPoint>();
        for (PathPoint pathPoint : pathPoints)
        {
            // This reset runs before the source is set to 0, because the source may be in this
            // collection and would otherwise lose its zero.
            pathPoint.setMinimumDistance(Integer.MAX_VALUE);
            pathPoint.setPrevious(null);
            pointMap.put(pathPoint.getId(), pathPoint);
        }

        Set<Long> targetPointIds = new HashSet<>();
        for (PathPoint target : targets)
        {
            targetPointIds.add(target.getId());
        }

        // With no comparator, the queue uses PathPoint's natural ordering, so PathPoint must be
        // Comparable.
        PriorityQueue<PathPoint> vertexQueue = new PriorityQueue<PathPoint>();
        vertexQueue.add(source);
        source.setMinimumDistance(0);

        while (!vertexQueue.isEmpty()) {
            PathPoint u = vertexQueue.poll();
            
            // Visit each edge exiting u
            if (u.getNeighbourScoreMap() != null)
            {
            	for (Map.Entry<String, Integer> neighbourScore : u.getNeighbourScoreMap().entrySet())
            	{
                    // A key that is not a number throws, an id missing from the collection is
                    // skipped, and a null score counts as 1.
                    PathPoint v = pointMap.get(Long.parseLong(neighbourScore.getKey()));
                    if(v == null) continue;
            		final int distanceThroughU = u.getMinimumDistance() + (neighbourScore.getValue() == null ? 1 :
                            neighbourScore.getValue());

            		if (distanceThroughU < v.getMinimumDistance()) {
            			// PriorityQueue does not reorder when a key changes, so the point is
            			// removed and re-added after its distance drops.
            			vertexQueue.remove(v);

            			v.setMinimumDistance(distanceThroughU);
            			v.setPrevious(u);
            			vertexQueue.add(v);
            		}
            	}
            }
        	
            // With no targets, the loop stops right after the source, so only the source's
            // neighbours get distances.
            targetPointIds.remove(u.getId());
            if (targetPointIds.size() == 0) break;
        }
    }

    public static ArrayList<PathPoint> getShortestPath(PathPoint source, PathPoint target, List<PathPoint> pathPoints) {
        computePaths(source, target, pathPoints);
        // An unreached target gives null, as in the overload for several targets.
        return target.getMinimumDistance() == Integer.MAX_VALUE ? null : generatePath(target);
    }

    public static ArrayList<PathPoint> getShortestPath(@NonNull PathPoint source, @NonNull Collection<PathPoint> targetPoints, @NonNull List<PathPoint> pathPoints)
    {
        computePaths(source, targetPoints, pathPoints);
        int minDistance = Integer.MAX_VALUE;
        PathPoint closestTarget = null;
        for (PathPoint target : targetPoints)
        {
            // Strict < keeps the first target on a tie and never picks an unreached one at
            // Integer.MAX_VALUE, so the result is null when nothing was reached or there are no
            // targets.
            if (target.getMinimumDistance() < minDistance)
            {
                closestTarget = target;
                minDistance = target.getMinimumDistance();
            }
        }
        return closestTarget == null ? null: generatePath(closestTarget);
    }

    /**
     * Builds the path from the source to the target by tracing the previous points backwards.
     */
    private static ArrayList<PathPoint> generatePath(@NonNull PathPoint target)
    {
        ArrayList<PathPoint> path = new ArrayList<PathPoint>();
        // The walk ends at a point with no previous link, which is the source after a search.
        for (PathPoint vertex = target; vertex != null; vertex = vertex.getPrevious())
            path.add(vertex);

        Collections.reverse(path);
        return path;
    }
}
